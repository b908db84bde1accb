/*
 * Shorthands for view visibility (invisible keeps its layout space, gone frees it) and enabled
 * state.
 */
package com.bralavia.jiaoyihu.app.utils.extension

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.enable() {
    isEnabled = true
}

fun View.disable() {
    isEnabled = false
}
