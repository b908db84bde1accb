/*
 * Supplies a ViewPager with one full-size, centered image page per drawable resource id in the
 * list, creating each ImageView when the pager asks for it and removing it when the page is
 * released.
 */
package com.bralavia.jiaoyihu.app.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bralavia.jiaoyihu.app.R

class SplashAdapter(private val imageList: List<Int>) : PagerAdapter() {

    /**
     * instantiateItem returns the ImageView itself as the page key, so a plain equality check
     * matches a view to its page.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun getCount(): Int = imageList.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER
            setBackgroundColor(container.context.resources.getColor(R.color.color_ffffff))
            setImageResource(imageList[position])
        }
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
