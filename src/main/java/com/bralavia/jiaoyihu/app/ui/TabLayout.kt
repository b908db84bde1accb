/*
 * Horizontal bottom tab bar that inflates a four-tab layout, gives each tab an icon pair and a
 * label, and tags it with its index from 0 to 3. A tap on a tab, or a call to selectTab, goes
 * through onCheckedChange. That method unchecks the child at checkedIndex, checks the child at the
 * new index, stores the new index and reports it to the listener set with
 * setOnTabSelectedListener. The first tab starts checked and checkedIndex starts at 0, so the two
 * agree before any tap, and no callback fires for that initial state. All three constructors run
 * the same setup.
 */
package com.bralavia.jiaoyihu.app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.utils.extension.createView

class TabLayout : LinearLayout {

    constructor(context: Context?) : super(context) {
        R.layout.view_tab_layout.createView(this, true)
        orientation = HORIZONTAL
        gravity = Gravity.BOTTOM

        // Each tag is the index passed to onCheckedChange, and it must equal that tab's child
        // position in this layout, because onCheckedChange finds tabs with getChildAt rather than
        // by id.
        findViewById<TabView>(R.id.tabHome).apply {
            tag = 0
            initialize(R.drawable.ic_b_home, R.drawable.ic_b_home_checked, R.string.home)
            setOnClickListener { onCheckedChange(tag as Int) }
        }

        findViewById<TabView>(R.id.tabReceive).apply {
            tag = 1
            initialize(R.drawable.ic_b_sell, R.drawable.ic_b_sell_checked, R.string.sell)
            setOnClickListener { onCheckedChange(tag as Int) }
        }

        findViewById<TabView>(R.id.tabMessage).apply {
            tag = 2
            initialize(R.drawable.ic_b_message, R.drawable.ic_b_message_checked, R.string.message)
            setOnClickListener { onCheckedChange(tag as Int) }
        }

        findViewById<TabView>(R.id.tabProfile).apply {
            tag = 3
            initialize(R.drawable.ic_b_profile, R.drawable.ic_b_profile_checked, R.string.profile)
            setOnClickListener { onCheckedChange(tag as Int) }
        }

        // Checks the first tab directly instead of through onCheckedChange, so the listener is not
        // called; this matches the initial checkedIndex of 0.
        findViewById<TabView>(R.id.tabHome).checked = true
    }

    /**
     * Same setup as the single-argument constructor, for inflation from XML with attributes.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        R.layout.view_tab_layout.createView(this, true)
        orientation = HORIZONTAL
        gravity = Gravity.BOTTOM

        findViewById<TabView>(R.id.tabHome).apply {
            tag = 0
            initialize(R.drawable.ic_b_home, R.drawable.ic_b_home_checked, R.string.home)
            setOnClickListener { onCheckedChange(tag as Int) }
        }

        findViewById<TabView>(R.id.tabReceive).apply {
            tag = 1
            initialize(R.drawable.ic_b_sell, R.drawable.ic_b_sell_checked, R.string.sell)
            setOnClickListener { onCheckedChange(tag as Int) }
        }

        findViewById<TabView>(R.id.tabMessage).apply {
            tag = 2
            initialize(R.drawable.ic_b_message, R.drawable.ic_b_message_checked, R.string.message)
            setOnClickListener { onCheckedChange(tag as Int) }
        }

        findViewById<TabView>(R.id.tabProfile).apply {
            tag = 3
            initialize(R.drawable.ic_b_profile, R.drawable.ic_b_profile_checked, R.string.profile)
            setOnClickListener { onCheckedChange(tag as Int) }
        }

        findViewById<TabView>(R.id.tabHome).checked = true
    }

    /**
     * Same setup again, for a caller that also passes a default style attribute.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        R.layout.view_tab_layout.createView(this, true)
        orientation = HORIZONTAL
        gravity = Gravity.BOTTOM

        findViewById<TabView>(R.id.tabHome).apply {
            tag = 0
            initialize(R.drawable.ic_b_home, R.drawable.ic_b_home_checked, R.string.home)
            setOnClickListener { onCheckedChange(tag as Int) }
        }

        findViewById<TabView>(R.id.tabReceive).apply {
            tag = 1
            initialize(R.drawable.ic_b_sell, R.drawable.ic_b_sell_checked, R.string.sell)
            setOnClickListener { onCheckedChange(tag as Int) }
        }

        findViewById<TabView>(R.id.tabMessage).apply {
            tag = 2
            initialize(R.drawable.ic_b_message, R.drawable.ic_b_message_checked, R.string.message)
            setOnClickListener { onCheckedChange(tag as Int) }
        }

        findViewById<TabView>(R.id.tabProfile).apply {
            tag = 3
            initialize(R.drawable.ic_b_profile, R.drawable.ic_b_profile_checked, R.string.profile)
            setOnClickListener { onCheckedChange(tag as Int) }
        }

        findViewById<TabView>(R.id.tabHome).checked = true
    }

    /**
     * Position of the checked child; onCheckedChange uses it to find the tab to uncheck, so it has
     * to stay within 0..3.
     */
    var checkedIndex = 0

    /**
     * Receives the new index after each real change of tab, never when the already checked tab is
     * tapped again.
     */
    var listener: ((Int) -> Unit)? = null

    fun setOnTabSelectedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /**
     * Negative indices stop here, and indices above 3 pass this check but are ignored by
     * onCheckedChange, so selectTab(7) does nothing.
     */
    fun selectTab(index: Int) {
        if (index >= 0) {
            onCheckedChange(index)
        }
    }

    private fun onCheckedChange(newIndex: Int) {
        // Example: with checkedIndex 1, tapping tab 1 changes nothing, while tapping tab 2
        // unchecks child 1, checks child 2, sets checkedIndex to 2 and then calls the listener
        // with 2.
        if (newIndex in 0..3) {
            if (newIndex != checkedIndex) {
                (getChildAt(checkedIndex) as Checkable).checked(false)
                (getChildAt(newIndex) as Checkable).checked(true)
                checkedIndex = newIndex

                // Runs after checkedIndex is updated, so a listener that reads checkedIndex sees
                // the new value.
                listener?.invoke(checkedIndex)
            }
        }
    }

    /**
     * Contract for the children toggled by onCheckedChange; each child at positions 0 to 3 is cast
     * to it, so a child that does not implement it throws ClassCastException on a tab change.
     */
    interface Checkable {
        /**
         * 选中
         *
         * @param checked true选中 false未选中
         */
        fun checked(checked: Boolean)
    }
}
