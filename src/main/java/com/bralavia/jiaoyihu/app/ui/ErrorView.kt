/*
 * Inflates the error layout into itself in every constructor and, once a refresh callback is set,
 * turns a tap anywhere on the view into a call of it.
 */
package com.bralavia.jiaoyihu.app.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.utils.extension.createView

class ErrorView : LinearLayout {
    private var listener: (() -> Unit)? = null

    constructor(context: Context?) : super(context) {
        R.layout.view_error.createView(this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        R.layout.view_error.createView(this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        R.layout.view_error.createView(this, true)
    }

    fun setOnRefreshListener(listener: () -> Unit) {
        // Taps do nothing here until this runs, and calling it again just replaces the stored
        // callback.
        this.listener = listener
        // A tap on the error view asks for a refresh.
        setOnClickListener { this.listener?.invoke() }
    }
}
