/*
 * A ViewPager that never intercepts touch events away from its children, and whose one-argument
 * setCurrentItem always jumps to the page without animation.
 */
package com.bralavia.jiaoyihu.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class MyViewPager : ViewPager {

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    override fun setCurrentItem(item: Int) {
        setCurrentItem(item, false)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }
}
