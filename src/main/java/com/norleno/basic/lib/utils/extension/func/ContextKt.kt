/*
 * Launches a reified Activity type from any Context and exposes the application context as
 * Application.
 */
package com.norleno.basic.lib.utils.extension.func

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

/**
 * 快速携带参数跳转到指定Activity。
 */
inline fun <reified T : Activity> Context.startActivity(action: Intent.() -> Unit = {}) {
    val intent = Intent(this, T::class.java)
    intent.action()
    // A non-Activity context has no task to join, so NEW_TASK is required.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/**
 * 将Context转换为Application。
 */
fun Context.convertToApplication() = applicationContext as Application
