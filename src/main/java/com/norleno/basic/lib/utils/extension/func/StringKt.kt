package com.norleno.basic.lib.utils.extension.func

import android.graphics.Color

import com.norleno.basic.lib.utils.global.func.toast

/**
 * 将字符串转换为颜色值。
 */
fun String.str2Color(): Int = Color.parseColor(this)

/**
 * toast 字符串。
 */
fun String.toast(duration: Int) = toast(this, duration)
