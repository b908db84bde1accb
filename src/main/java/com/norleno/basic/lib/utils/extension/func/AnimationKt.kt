package com.norleno.basic.lib.utils.extension.func

import android.view.animation.Animation

/**
 * 动画结束后不回退。
 */
fun Animation.fillAfter() = apply { fillAfter = true }

/**
 * 设置Animation的持续时长。
 */
fun Animation.duration(duration: Long) = apply { this.duration = duration }
