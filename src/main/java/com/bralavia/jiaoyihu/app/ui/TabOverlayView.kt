/*
 * Vertical, centered tab item made of an image and a label that implements TabLayout.Checkable.
 * initialize sets the image background and the label text. Checking rotates the image from 90 to 0
 * degrees about its center and colors the label with color_FD802C. Unchecking rotates it back from
 * 0 to 90 degrees and switches to color_999DA2, and each rotation takes 300 ms.
 */
package com.bralavia.jiaoyihu.app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.utils.extension.createView
import com.bralavia.jiaoyihu.app.utils.extension.fillAfter
import com.bralavia.jiaoyihu.app.utils.extension.res2Color

class TabOverlayView : LinearLayout, TabLayout.Checkable {

    /**
     * Secondary constructor bodies run after the property initializers below, so both animations
     * already exist when their durations are set here.
     */
    constructor(context: Context?) : super(context) {
        R.layout.view_overlay_tab.createView(this, true)
        openAnimation.duration = 300
        closeAnimation.duration = 300

        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        R.layout.view_overlay_tab.createView(this, true)
        openAnimation.duration = 300
        closeAnimation.duration = 300

        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        R.layout.view_overlay_tab.createView(this, true)
        openAnimation.duration = 300
        closeAnimation.duration = 300

        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    private var normalResId = 0

    /**
     * Pivot at half width and half height of the image itself, so the image turns in place around
     * its own center.
     */
    private val openAnimation = RotateAnimation(
        90F, 0F, Animation.RELATIVE_TO_SELF,
        0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    ).fillAfter()

    private val closeAnimation = RotateAnimation(
        0F, 90F, Animation.RELATIVE_TO_SELF,
        0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    ).fillAfter()

    fun initialize(normalResId: Int, text: Int) {
        this.normalResId = normalResId

        findViewById<ImageView>(R.id.ivImg).setBackgroundResource(normalResId)
        findViewById<TextView>(R.id.tvTips).setText(text)
    }

    /**
     * Routes the Checkable call through the checked property, so its setter runs the animation and
     * color change.
     */
    override fun checked(checked: Boolean) {
        this.checked = checked
    }

    /**
     * The setter starts an animation on every assignment, even when the value is unchanged, so
     * setting true twice plays the opening rotation twice.
     */
    var checked: Boolean = false
        set(value) {
            if (value) {
                findViewById<ImageView>(R.id.ivImg).startAnimation(openAnimation)
                findViewById<TextView>(R.id.tvTips).setTextColor(R.color.color_FD802C.res2Color())
            } else {
                findViewById<ImageView>(R.id.ivImg).startAnimation(closeAnimation)
                findViewById<TextView>(R.id.tvTips).setTextColor(R.color.color_999DA2.res2Color())
            }

            // The field is written only after the visuals are updated.
            field = value
        }
}
