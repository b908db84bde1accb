/*
 * Turns Int resource IDs into strings, colors, drawables, animations and inflated views through
 * globally held resources and context, converts between px and dp with the display density, and
 * toasts string resources; e.g. at density 2.0, 10.dp2px() gives 20.
 */
package com.norleno.basic.lib.utils.extension.func

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast

import com.norleno.basic.lib.utils.global.attr.application
import com.norleno.basic.lib.utils.global.attr.context
import com.norleno.basic.lib.utils.global.attr.displayMetrics
import com.norleno.basic.lib.utils.global.attr.resources

/**
 * 将资源文件string.xml中的字符串转换为字符串。
 */
fun Int.res2String() = resources.getString(this)

/**
 * 将资源文件color.xml中的字符串转换为颜色。
 */
fun Int.res2Color() = resources.getColor(this)

/**
 * 将资源文件drawable下的图片转换为图片。
 */
fun Int.res2Drawable(): Drawable = resources.getDrawable(this)

/**
 * 将资源文件anim下的文件转换为动画。
 */
fun Int.res2Animation(): Animation = AnimationUtils.loadAnimation(context, this)

/**
 * 传入资源布局ID可创建相应的View对象。
 */
fun Int.createView(parent: ViewGroup? = null, attachToRoot: Boolean = false): View {
    // Inflating with the parent's context applies its theme; without a parent the application
    // context is used.
    val context = parent?.context ?: application
    // With attachToRoot true and a parent given, the parent is returned instead of the inflated
    // view.
    return LayoutInflater.from(context).inflate(this, parent, attachToRoot)
}

/**
 * 将px值转换为dp值，保证尺寸大小不变。
 */
fun Int.px2dp() = this / displayMetrics.density

/**
 * 将dp值转换为px值，保证尺寸大小不变。
 */
fun Int.dp2px() = (this * displayMetrics.density).toInt()

/**
 * toast 字符串资源ID。
 */
fun Int.toast(duration: Int = Toast.LENGTH_SHORT) = res2String().toast(duration)
