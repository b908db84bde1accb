/*
 * Shows a modal confirmation dialog with a transparent window background and a default
 * delete-message title. The confirm button runs the optional callback stored by
 * setOnConfirmListener and then dismisses; cancel and back only dismiss.
 */
package com.bralavia.jiaoyihu.app.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView

import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.utils.extension.createView

class ConfirmDialog(context: Context, cancelable: Boolean = false, listener: DialogInterface.OnCancelListener? = null) : Dialog(context, cancelable, listener) {
    /**
     * Stays null until setOnConfirmListener is called, so confirming without a listener just
     * closes the dialog.
     */
    private var onConfirmListener: (() -> Unit)? = null

    init {
        setCancelable(cancelable)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_confirm.createView(null))
        // Default title; setTitle replaces it later through the same view, which exists only once
        // this init block has set the content view.
        findViewById<TextView>(R.id.tvTitle).setText(R.string.delete_message)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            onConfirmListener?.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tvTitle).setText(title)
    }

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirmListener = listener
    }

    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }
}
