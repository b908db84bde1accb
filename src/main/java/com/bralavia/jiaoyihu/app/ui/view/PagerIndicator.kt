/*
 * Draws one small dot per ViewPager page and keeps one dot highlighted. setupViewPager builds the
 * dots from the adapter count. A page-change listener and an initial call then pass each selected
 * position to setSelectItem. setSelectItem swaps dot backgrounds, and preItem is the only state it
 * keeps between calls.
 */
package com.bralavia.jiaoyihu.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.pagers.splash.SplashActivity
import com.bralavia.jiaoyihu.app.utils.extension.dp2px

/**
 * 翻页指示器
 */

class PagerIndicator : LinearLayout {

    /**
     * Index of the highlighted dot, or -1 before any dot is highlighted, so the first selection
     * has nothing to reset.
     */
    private var preItem = -1

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    fun setupViewPager(viewPager: ViewPager) {
        // The adapter must already be set, or requireNotNull throws. The count is read once here,
        // so the dots do not follow later adapter changes.
        val viewSize = requireNotNull(viewPager.adapter).count
        for (i in 0 until viewSize) {
            val pointView = View(context).also { view ->
                val params = LayoutParams(5.dp2px(), 5.dp2px()).also {
                    // Only dots after the first get a left margin, so the gaps fall between dots
                    // and not before the first.
                    if (i != 0) it.leftMargin = 10.dp2px()
                }
                view.layoutParams = params
                view.setBackgroundResource(R.drawable.shape_indicator_normal)
            }
            addView(pointView)
        }
        viewPager.addOnPageChangeListener(object : SplashActivity.DefaultPageChangeListener() {
            override fun onPageSelected(position: Int) {
                setSelectItem(position)
            }
        })
        setSelectItem(viewPager.currentItem)
    }

    private fun setSelectItem(currItem: Int) {
        // Skips repeat calls for the same page, such as the initial call matching a position the
        // listener already reported.
        if (currItem == preItem) return
        if (preItem >= 0) {
            val preView = getChildAt(preItem)
            preView.setBackgroundResource(R.drawable.shape_indicator_normal)
        }
        val currView = getChildAt(currItem)
        currView.setBackgroundResource(R.drawable.shape_indicator_select)
        preItem = currItem
    }
}
