/*
 * Exposes the application context from BasicLibCore, along with values and services derived from
 * it: resources, display metrics, package info, clipboard and input-method managers, a main-thread
 * Handler and a shared Gson. All are top-level vals, initialized together the first time any of
 * them is read, so BasicLibCore.context must already be set by then.
 */
package com.norleno.basic.lib.utils.global.attr

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.inputmethod.InputMethodManager

import com.google.gson.Gson
import com.norleno.basic.lib.BasicLibCore

val application = BasicLibCore.context

@SuppressLint("StaticFieldLeak")
val context = application

val resources: Resources = context.resources

val displayMetrics: DisplayMetrics = resources.displayMetrics

val packageName: String = context.packageName

val packageManager: PackageManager = context.packageManager

val clipboardManager = application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

val inputMethodManager = application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

val versionCode = packageManager.getPackageInfo(packageName, 0).versionCode

val versionName: String = packageManager.getPackageInfo(packageName, 0).versionName

/**
 * Read once at initialization, so this width and screenHeight keep their first values even if the
 * orientation later changes.
 */
val screenWidth = displayMetrics.widthPixels

val screenHeight = displayMetrics.heightPixels

val mainHandler = Handler(Looper.getMainLooper())

val gson = Gson()
