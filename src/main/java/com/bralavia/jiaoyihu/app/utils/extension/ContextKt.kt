/*
 * Context extensions that read display metrics and the app's version code, and start an Activity
 * from its reified class.
 */
package com.bralavia.jiaoyihu.app.utils.extension

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * 像素密度缩放比例
 */
fun Context.density() = resources.displayMetrics.density

/**
 * 屏幕宽度
 */
fun Context.screenWidth() = resources.displayMetrics.widthPixels

/**
 * 屏幕高度
 */
fun Context.screenHeight() = resources.displayMetrics.heightPixels

/**
 * 获取当前app的版本号
 * @return versionCode
 */
fun Context?.versionCode(): Int {
    // A null receiver yields 0 without querying the package manager.
    this ?: return 0
    return packageManager.getPackageInfo(packageName, 0).versionCode
}

/**
 * 启动一个activity
 *
 * <pre>
 *     startActivity<LoginActivity>{
 *          putExtra(USERNAME, username)
 *     }
 * </pre>
 */
inline fun <reified T : Activity> Context.startActivity(block: Intent.() -> Unit = {}) {
    // The block is applied to the new Intent before launch, so extras it sets go with it.
    startActivity(Intent(this, T::class.java).apply(block))
}
