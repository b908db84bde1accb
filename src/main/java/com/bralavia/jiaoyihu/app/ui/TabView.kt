/*
 * A tab cell that inflates view_tab into itself and, through the checked setter, swaps between two
 * icons and two label colors; TabLayout drives it via checked(Boolean). initialize must run first,
 * because the setter reads the resource ids stored there.
 */
package com.bralavia.jiaoyihu.app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.utils.extension.createView
import com.bralavia.jiaoyihu.app.utils.extension.gone
import com.bralavia.jiaoyihu.app.utils.extension.res2Color
import com.bralavia.jiaoyihu.app.utils.extension.visible

/**
 * One tab of TabLayout: its icon and label follow `checked`, and a count shows over it.
 */
class TabView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), TabLayout.Checkable {

    /**
     * Both stay 0 until initialize, so setting checked earlier passes resource id 0 to
     * setImageResource.
     */
    private var normalResId = 0
    private var checkedResId = 0

    init {
        R.layout.view_tab.createView(this, true)
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    fun initialize(normal: Int, checked: Int, text: Int) {
        normalResId = normal
        checkedResId = checked
        findViewById<TextView>(R.id.tvTips).setText(text)
        // Assigned through the setter so the normal icon and grey label show at once.
        this.checked = false
    }

    var checked: Boolean = false
        set(value) {
            field = value
            findViewById<ImageView>(R.id.ivImg).setImageResource(if (value) checkedResId else normalResId)
            findViewById<TextView>(R.id.tvTips)
                .setTextColor((if (value) R.color.color_FD802C else R.color.color_999DA2).res2Color())
        }

    override fun checked(checked: Boolean) {
        this.checked = checked
    }

    /**
     * An empty count or "0" hides it.
     */
    fun setCount(count: String?) {
        findViewById<TextView>(R.id.tvCount).apply {
            // The text is set even when the count is then hidden.
            text = count
            if (count.isNullOrEmpty() || count == "0") gone() else visible()
        }
    }
}
