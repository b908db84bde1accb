/*
 * Wraps a DWebView in a swipe-to-refresh layout and switches between content, error and empty
 * views as loading goes on. initialize must run first: it picks either the layout's own webView or
 * a pooled one from WebViewManager, installs the JavaScript API object, the view and chrome
 * clients and the refresh listeners, then sets LOADING. Page callbacks drive the status property,
 * whose setter calls onStatusChange before storing the value, so the view switching can compare
 * the old and new state. Caller-supplied clients are consulted only for URL overrides, file
 * choosing, progress and titles, while new windows open as separate DWebViews and are reported
 * through systemAction.
 */
package com.norleno.webview

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.net.Uri
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.norleno.basic.lib.utils.extension.func.createView
import com.norleno.basic.lib.utils.extension.func.disable
import com.norleno.basic.lib.utils.extension.func.gone
import com.norleno.basic.lib.utils.extension.func.visible
import com.norleno.basic.lib.utils.global.func.logE
import com.norleno.webview.api.BaseWebViewApi
import com.norleno.webview.code.DWebView
import com.norleno.webview.code.DWebViewNativeCallback
import kotlinx.android.synthetic.main.view_web_container.view.*

class WebContainerView : LinearLayout {

    // States of the current main-frame load; INITIALIZE is only the starting value, and
    // onStatusChange does nothing for it.
    enum class Status {
        INITIALIZE, LOADING, FINISH, ERROR
    }

    lateinit var application: Application
    // True when the pooled WebView inside fl_web_view is used instead of the layout's webView;
    // onStatusChange reads it to decide which of the two to show.
    private var custom = false
    // The WebView that every public method acts on; it is set only in initialize, so calling
    // loadUrl, reload, goBack, callJs or webView() earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var view: DWebView
    // Invoked with true when a page opens a new window, and with false when a window closes and
    // the main view has no back history left.
    private var systemAction: ((isSubWebView: Boolean) -> Unit)? = null
    private var status: Status = Status.INITIALIZE
        set(value) {
            // Assigning the state it already holds is ignored, so setting LOADING while already
            // LOADING does not run the view switching again.
            if (value != field) {
                // Runs before the field is written, so inside onStatusChange this.status is still
                // the previous state.
                onStatusChange(value)
                field = value
            }
        }

    constructor(context: Context) : super(context) {
        R.layout.view_web_container.createView(this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        R.layout.view_web_container.createView(this, true)
    }

    fun initialize(
        webViewApi: BaseWebViewApi? = null,
        webViewClient: WebViewClient? = null,
        webChromeClient: WebChromeClient? = null,
        webSettingsAction: (WebSettings.() -> Unit)? = null,
        enableRefresh: Boolean = true,
        custom: Boolean = false,
        context: Context
    ) {
        // Kept for onCreateWindow, which builds new-window WebViews on the application context.
        application = context.applicationContext as Application
        this.custom = custom
        if (custom) {
            fl_web_view.visible()
            viewSuccess.gone()
            view = WebViewManager.getWebView() //如果要自定义 WebView 重新配置 Context
            (view.context as MutableContextWrapper).baseContext = context
            fl_web_view.addView(view)
        } else {
            fl_web_view.gone()
            viewSuccess.visible()
            view = webView
        }
        // With no API object supplied, a plain BaseWebViewApi is installed; either way the object
        // is given this container before it is registered.
        if (webViewApi == null) {
            view.addJavascriptObject(BaseWebViewApi().apply {
                this.webContainerView = this@WebContainerView
            })
        } else {
            webViewApi.webContainerView = this
            view.addJavascriptObject(webViewApi)
        }
        view.webViewClient = object : WebViewClient() {

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                // Failures of subresources are ignored; only a main-frame failure switches to the
                // error view.
                if (request.isForMainFrame)
                    status = Status.ERROR
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                if (request.isForMainFrame)
                    status = Status.ERROR
            }

            override fun onPageFinished(view: WebView, url: String?) {
                // An ERROR already set for this load is kept; only loadUrl or reload clear it, by
                // moving to LOADING.
                if (view.progress == 100 && status != Status.ERROR)
                    status = Status.FINISH
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Payment app schemes are handed to the system instead of the WebView
                if (url.startsWith("weixin://wap/pay?")) {
                    // Failures such as no app handling the scheme are swallowed, and true is still
                    // returned, so the WebView never loads the URL itself.
                    runCatching {
                        if (context == null) return@runCatching
                        Intent().apply {
                            action = Intent.ACTION_VIEW
                            data = Uri.parse(url)
                            context.startActivity(this)
                        }
                    }
                    return true
                } else if (url.startsWith("alipays://")) {
                    runCatching {
                        if (context == null) return@runCatching
                        Intent().apply {
                            action = Intent.ACTION_VIEW
                            data = Uri.parse(url)
                            context.startActivity(this)
                        }
                    }
                    return true
                }
                // Every other URL goes to the caller's client; with no client, false lets the
                // WebView load it.
                return webViewClient?.shouldOverrideUrlLoading(view, url) ?: false
            }
        }
        view.webChromeClient = object : WebChromeClient() {

            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // application is set by initialize, before any page opens a window.
                val subView = DWebView(MutableContextWrapper(application)).apply {
                    // The new window gets a default client, so it has neither this container's
                    // status handling nor the payment-scheme redirects.
                    this.webViewClient = WebViewClient()
                    WebViewManager.addWebView(this)
                }
                systemAction?.invoke(true)
                // Handing the new view back through the message's transport and sending the
                // message lets the WebView put the window's content there; returning true confirms
                // that a window was created.
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = subView
                resultMsg.sendToTarget()
                return true
            }

            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                // Here view is the container's main WebView, not the closed window; a page with
                // history steps back, otherwise systemAction(false) is called.
                if (view.canGoBack())
                    view.goBack()
                else
                    systemAction?.invoke(false)
            }


            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                return webChromeClient?.onShowFileChooser(webView, filePathCallback, fileChooserParams)
                    ?: false
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                webChromeClient?.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                webChromeClient?.onReceivedTitle(view, title)
            }
        }
        view.settings.run {
            webSettingsAction?.invoke(this)
        }
        refreshLayout.setOnChildScrollUpCallback(object : SwipeRefreshLayout.OnChildScrollUpCallback {
            // During ERROR this always reports false, so a pull starts a refresh while the error
            // view is shown; otherwise a pull starts only when the page is at the top, with
            // scrollY 0.
            override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?) =
                status != Status.ERROR && view.scrollY > 0
        })
        refreshLayout.setOnRefreshListener {
            reload()
        }
        btRefresh.setOnClickListener {
            reload()
        }
        reduceSensitivity()
        if (!enableRefresh) {
            refreshLayout.disable()
        }
        // Moving from INITIALIZE to LOADING shows the refresh spinner and the chosen web view
        // before any URL is loaded.
        status = Status.LOADING
    }

    fun loadUrl(url: String) {
        // Setting LOADING first means a load started from ERROR shows the empty view until the
        // page finishes.
        status = Status.LOADING
        view.loadUrl(url)
    }

    fun reload() {
        status = Status.LOADING
        view.reload()
    }

    // Returns false when there is no history, which leaves back handling to the caller.
    fun goBack() = if (view.canGoBack()) {
        view.goBack()
        true
    } else false

    fun enableRefresh(enable: Boolean) {
        refreshLayout.isEnabled = enable
    }

    fun callJs(
        method: String,
        args: Array<Any>,
        handler: DWebViewNativeCallback? = null
    ) {
        view.callHandler(method, args, handler)
    }

    // Returns whichever view initialize chose: the pooled one in custom mode, otherwise the
    // layout's own.
    fun webView(): WebView = view

    private fun onStatusChange(status: Status) {
        logE("status: ${this.status} => $status")
        // Here the parameter status is the new state and this.status is the old one.
        when (status) {
            Status.LOADING -> {
                refreshLayout.isRefreshing = true
                // Example: a reload after an error gives old ERROR and new LOADING, so both web
                // views and the error view are hidden and viewEmpty is shown; a successful
                // onPageFinished then moves to FINISH and restores the web view.
                if (this.status == Status.ERROR) {
                    viewSuccess.gone()
                    fl_web_view.gone()
                    viewError.gone()
                    viewEmpty.visible()
                    return
                }
                if (this.custom) {
                    fl_web_view.visible()
                    viewSuccess.gone()
                } else {
                    fl_web_view.gone()
                    viewSuccess.visible()
                }
                viewError.gone()
                viewEmpty.gone()
            }
            Status.FINISH -> {
                refreshLayout.isRefreshing = false
                if (this.custom) {
                    fl_web_view.visible()
                    viewSuccess.gone()
                } else {
                    fl_web_view.gone()
                    viewSuccess.visible()
                }
                viewError.gone()
                viewEmpty.gone()
            }
            Status.ERROR -> {
                // Both web views are hidden, which leaves only the error view with its refresh
                // button.
                refreshLayout.isRefreshing = false
                viewSuccess.gone()
                fl_web_view.gone()
                viewError.visible()
                viewEmpty.gone()
            }
            Status.INITIALIZE -> {}
        }
    }

    fun setSystemAction(action: (isSubWebView: Boolean) -> Unit) {
        this.systemAction = action
    }

    // Quadruples the refresh layout's touch slop so a pull-to-refresh needs a longer drag
    @Suppress("DiscouragedPrivateApi")
    private fun reduceSensitivity() {
        val field =
            SwipeRefreshLayout::class.java.getDeclaredField("mTouchSlop")
        field.isAccessible = true
        // Example: a slop of 8 pixels becomes 32, so a drag must travel four times as far before
        // the refresh gesture starts.
        field.setInt(refreshLayout, field.getInt(refreshLayout) * 4)
    }
}
