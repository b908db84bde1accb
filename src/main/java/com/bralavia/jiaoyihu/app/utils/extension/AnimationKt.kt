/*
 * Chainable Animation setters; each sets one property and returns the same Animation instance.
 */
package com.bralavia.jiaoyihu.app.utils.extension

import android.view.animation.Animation

/**
 * 动画效果结束后，保持状态
 */
fun Animation.fillAfter(): Animation {
    fillAfter = true
    return this
}

/**
 * 设置动画持续时长
 */
fun Animation.duration(duration: Long): Animation {
    this.duration = duration
    return this
}
