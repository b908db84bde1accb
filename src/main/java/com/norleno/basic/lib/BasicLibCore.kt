/*
 * Stores the library-wide context and starts activity tracking through AppManager.
 */
package com.norleno.basic.lib

import android.annotation.SuppressLint
import android.content.Context

import com.norleno.basic.lib.application.manager.AppManager

/**
 * BasicLib 核心初始化驱动
 */
object BasicLibCore {

    /**
     * Lateinit, so initialize must run before anything reads it.
     */
    @SuppressLint("StaticFieldLeak")
    internal lateinit var context: Context

    /**
     * 模块初始化
     */
    fun initialize(context: Context) {
        this.context = context
        AppManager.initialize(context)
    }
}
