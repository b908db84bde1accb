/*
 * Wraps the shared objects from the attr package to show toasts, write logs, convert JSON with
 * Gson, dispatch work to the main thread, control the soft keyboard and copy text to the
 * clipboard. Toasts and the keyboard manager use the application context rather than an activity.
 * Main-thread checks compare the current Looper with the main one.
 */
package com.norleno.basic.lib.utils.global.func

import android.app.Activity
import android.content.ClipData
import android.os.Looper
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.norleno.basic.lib.utils.extension.func.res2String
import com.norleno.basic.lib.utils.global.attr.clipboardManager
import com.norleno.basic.lib.utils.global.attr.context
import com.norleno.basic.lib.utils.global.attr.gson
import com.norleno.basic.lib.utils.global.attr.inputMethodManager
import com.norleno.basic.lib.utils.global.attr.mainHandler
import com.norleno.basic.lib.utils.global.attr.packageName

fun toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, message, duration).show()
}

fun toast(resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, resId.res2String(), duration).show()
}

/**
 * The tag defaults to the app's package name, so all library logs share one tag unless a caller
 * overrides it.
 */
fun logD(message: String, tag: String = packageName) {
    Log.d(tag, message)
}

fun logE(message: String, tag: String = packageName) {
    Log.e(tag, message)
}

fun toJson(any: Any): String = gson.toJson(any)

/**
 * A Class token carries no generic arguments, so a type such as List::class.java yields elements
 * as Gson's default map objects rather than a specific class.
 */
fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

/**
 * Looper.myLooper() is null on threads without a Looper; null never equals the main Looper, so
 * those threads count as background.
 */
fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()

fun runOnUiThread(action: () -> Unit) {
    // On the main thread the action runs before this returns; from any other thread it is only
    // queued, so the caller cannot assume it has finished.
    if (isMainThread()) action() else mainHandler.post(action)
}

fun isSoftKeyboardActive() = inputMethodManager.isActive

fun hideSoftKeyboard(activity: Activity) {
    val view = activity.window.currentFocus
    // With no focused view nothing happens, since hideSoftInputFromWindow needs a window token.
    view?.let { inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0) }
}

fun showSoftKeyboard(editText: EditText) {
    // Focus is requested first because showSoftInput only acts on the view that currently has
    // input focus.
    editText.requestFocus()
    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
}

fun copyText(text: String) {
    // The clip label is null; only the text matters.
    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text))
}
