/*
 * Callback that receives a single value of any type, possibly null.
 */
package com.norleno.webview.code

interface DWebViewNativeCallback {
  fun onValue(value: Any?)
}
