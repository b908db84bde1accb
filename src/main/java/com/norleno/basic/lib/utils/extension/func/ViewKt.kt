/*
 * Shortcuts for a View's visibility and enabled state, plus finishing the Activity that is its
 * context.
 */
package com.norleno.basic.lib.utils.extension.func

import android.app.Activity
import android.view.View

/**
 * 视图可见。
 */
fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * 视图隐形。
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * 视图消失。
 */
fun View.gone() {
    visibility = View.GONE
}

/**
 * 视图可点击。
 */
fun View.enable() {
    isEnabled = true
}

/**
 * 视图不可点击。
 */
fun View.disable() {
    isEnabled = false
}

/**
 * 销毁所在的Activity。
 */
fun View.finishActivity() {
    // Only a context that is itself an Activity is finished; others are ignored.
    if (context != null && context is Activity) {
        (context as Activity).finish()
    }
}
