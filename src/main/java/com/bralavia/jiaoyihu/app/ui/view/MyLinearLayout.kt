/*
 * A LinearLayout that measures exactly as its parent class does, but first logs the size carried
 * by each incoming height spec.
 */
package com.bralavia.jiaoyihu.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout

class MyLinearLayout : LinearLayout {

    private var maxHeight = 0
    constructor(context: Context?): super(context)
    constructor(context: Context?, attrs: AttributeSet?): super(context,attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr:Int): super(context,attrs,defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the size part of the spec is logged; its mode is dropped.
        Log.d("1234567",MeasureSpec.getSize(heightMeasureSpec).toString())
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
