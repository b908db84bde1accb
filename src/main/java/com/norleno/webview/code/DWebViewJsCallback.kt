/*
 * Return path for results to JavaScript, with progress and completion calls.
 */
package com.norleno.webview.code

/**
 * js 回调
 */
interface DWebViewJsCallback {
  fun complete(retValue: Any?)
  fun setProgressData(value: Any?)
  fun complete()
}
