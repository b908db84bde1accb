/*
 * Shows a title-less dialog whose label reads "loading" and which the back key always closes. The
 * cancel flag and listener are handed to the base Dialog.
 */
package com.bralavia.jiaoyihu.app.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Window
import android.widget.TextView
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.utils.extension.createView

class WaitDialog(
    context: Context,
    cancelable: Boolean = false,
    listener: DialogInterface.OnCancelListener? = null
) :
    Dialog(context, cancelable, listener) {
    init {
        this.setCancelable(cancelable)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.dialog_wait.createView())
        this.findViewById<TextView>(R.id.tvWaiting).text = "loading"
    }
    /**
     * This closes the dialog even when it is not cancelable. The super call cancels, and so fires
     * the listener, only when the dialog is cancelable; dismiss then runs in every case.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        this.dismiss()
    }
}
