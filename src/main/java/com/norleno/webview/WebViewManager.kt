/*
 * Keeps DWebView instances in one app-wide last-in-first-out stack.
 */
package com.norleno.webview

import com.norleno.webview.code.DWebView

import java.util.Stack

/**
 * webView 管理工具
 */
object WebViewManager {
  private val webViewStack: Stack<DWebView> = Stack<DWebView>()

  fun addWebView(webView: DWebView) {
    webViewStack.add(webView)
  }

  fun getWebView(): DWebView {
    // Throws EmptyStackException when no view is held.
    return webViewStack.pop()
  }

  fun clear() {
    webViewStack.clear()
  }
}
