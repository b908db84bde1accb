/*
 * A header bar that inflates its own layout when it is built and exposes its title text and three
 * icon buttons. enableBack makes the left icon finish an activity. enableBackHome turns the second
 * right icon into a toggle for a drop-down menu window. The toggle and the window's dismiss
 * listener share isMenuOpen, and the icon turns to 90 degrees on open and back on close. Picking a
 * menu entry closes the window and passes the entry's numeric tag to AppManager.returnHome.
 */
package com.bralavia.jiaoyihu.app.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.manager.AppManager
import com.bralavia.jiaoyihu.app.ui.MenuView
import com.bralavia.jiaoyihu.app.utils.runOnUiThread
import com.bralavia.jiaoyihu.app.utils.extension.createView
import com.bralavia.jiaoyihu.app.utils.extension.dp2px
import com.bralavia.jiaoyihu.app.utils.extension.duration
import com.bralavia.jiaoyihu.app.utils.extension.fillAfter
import com.bralavia.jiaoyihu.app.utils.extension.visible
import com.norleno.basic.lib.utils.global.func.logE

/**
 * header神器
 *
 */
class TitleView : LinearLayout, View.OnClickListener {
    /**
     * Turns from 90 back to 0 degrees around the icon's center, with both pivots at half the
     * view's size, reversing openAnimation.
     */
    private val closeAnimation =
        RotateAnimation(90f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
            .fillAfter()
            .duration(DURATION)
    internal val openAnimation =
        RotateAnimation(0f, 90f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
            .fillAfter()
            .duration(DURATION)

    internal var isMenuOpen = false

    /**
     * 下拉菜单
     */
    private val menuWindow: PopupWindow

    /**
     * Runs in both constructors after the LinearLayout super call, so context is available for
     * inflating the menu and the header.
     */
    init {
        val menuView = R.layout.view_title_menu.createView(this, false)
        menuWindow = PopupWindow().apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            contentView = menuView
            animationStyle = R.style.MenuWindow
            isOutsideTouchable = true
            isFocusable = true
            // The dismiss listener resets the flag and starts the closing rotation however the
            // window closes, including touches outside it.
            setOnDismissListener {
                isMenuOpen = false
                rightSecondImageView().startAnimation(closeAnimation)
            }
        }
        val llMenu: LinearLayout = menuView.findViewById(R.id.llMenu)
        val background = llMenu.background
        // 204 of 255 is about 80 percent opacity for the menu panel background.
        background.alpha = 204

        menuView.findViewById<MenuView>(R.id.mvHome).setOnClickListener(this)
        menuView.findViewById<MenuView>(R.id.mvPublish).setOnClickListener(this)
        menuView.findViewById<MenuView>(R.id.mvMessage).setOnClickListener(this)
        menuView.findViewById<MenuView>(R.id.mvProfile).setOnClickListener(this)
        // Passes true so the header layout becomes a child of this view, which the findViewById
        // lookups below depend on.
        R.layout.view_h5title.createView(this, true)
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * 设置头部背景色
     */
    fun setBgColor(color: Int) {
        runOnUiThread {
            findViewById<ConstraintLayout>(R.id.clContainer)?.setBackgroundColor(color)
        }
    }

    /**
     * 头部标题
     */
    fun setTitle(title: String?) {
        runOnUiThread {
            logE("Title: $title")
            val tvTitle: TextView = findViewById(R.id.tvTitle)
            // A null title shows as empty text, not as the word null.
            tvTitle.text = if (title != null) "$title" else ""
        }
    }

    /**
     * 获取头部的标题
     */
    fun getTitle(): String {
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        // The template turns the TextView's CharSequence into a String.
        return "${tvTitle.text}"
    }

    /**
     * 返回左侧按钮
     */
    fun leftImageView(): ImageView {
        return findViewById(R.id.ivLeft)
    }

    /**
     * 右侧第一个按钮
     */
    fun rightFirstImageView(): ImageView {
        return findViewById(R.id.ivFirstRight)
    }

    /**
     * 右侧第二个按钮
     */
    fun rightSecondImageView(): ImageView {
        return findViewById(R.id.ivSecondRight)
    }

    /**
     * 创建点击事件
     */
    fun enableBackHome() {
        rightSecondImageView().also {
            it.setBackgroundResource(R.drawable.ic_nav_menu)
            // Only the opening branch starts a rotation here. The closing rotation comes from the
            // window's dismiss listener.
            it.setOnClickListener { _ ->
                if (isMenuOpen) {
                    hideMenu()
                } else {
                    showMenu()
                    it.startAnimation(openAnimation)
                }
                isMenuOpen = !isMenuOpen
            }
            it.visible()
        }
    }


    fun enableBack(activity: Activity?) {
        leftImageView().also {
            it.setOnClickListener {
                activity?.finish()
            }
            it.visible()
        }
    }

    internal fun showMenu() {
        // Places the menu below the icon, shifted 81 converted units left and 10 down from the
        // icon's bottom-left corner.
        menuWindow.showAsDropDown(rightSecondImageView(), (-81).dp2px(), 10.dp2px())
    }

    internal fun hideMenu() {
        menuWindow.dismiss()
    }

    /**
     * 菜单监听
     */
    override fun onClick(view: View?) {
        if (view is MenuView) {
            menuWindow.dismiss()
            // The context must be an Activity and each menu entry's tag must parse as an Int, or
            // this line throws.
            AppManager.returnHome(context as Activity, view.tag.toString().toInt())
        }
    }
}

/**
 * Length shared by the opening and closing rotations of the menu icon.
 */
const val DURATION = 400L
