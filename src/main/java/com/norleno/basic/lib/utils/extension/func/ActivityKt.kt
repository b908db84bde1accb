/*
 * Starts a reified Activity type for a result after letting the caller configure the Intent, and
 * forwards runtime permission requests to a new PermissionRequest.
 */
package com.norleno.basic.lib.utils.extension.func

import android.app.Activity
import android.content.Intent

import com.norleno.basic.lib.permission.PermissionRequest
import com.norleno.basic.lib.permission.PermissionRequestListener

/**
 * 快速携带参数跳转到指定Activity并等待返回值。
 */
inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, action: Intent.() -> Unit = {}) {
    val intent = Intent(this, T::class.java)
    // Runs before the launch, so extras or flags set here reach T.
    intent.action()
    startActivityForResult(intent, requestCode)
}

/**
 * 向系统申请运行时权限。
 */
fun Activity.requestPermissions(permissions: Array<String>, listener: PermissionRequestListener) {
    PermissionRequest().requestPermissions(this, permissions, listener)
}
