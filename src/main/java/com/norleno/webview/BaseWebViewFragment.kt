/*
 * Shows a WebContainerView in a fragment, set up from the fragment's arguments and from hooks
 * stored earlier through initialize. Those hooks must be stored before onViewCreated runs.
 * onViewCreated wraps the clients in inner forwarding classes, hands everything to the container,
 * and loads the URL argument unless the custom flag is set. The inner chrome client opens a
 * multi-select image picker for file inputs and keeps the WebView's callback in a shared field.
 * onActivityResult later answers that callback with the picked URIs, or with null.
 */
package com.norleno.webview

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.norleno.basic.lib.application.base.BaseFragment
import com.norleno.basic.lib.utils.global.func.runOnUiThread
import com.norleno.webview.api.BaseWebViewApi

open class BaseWebViewFragment : BaseFragment() {

    companion object {
        const val CUSTOM = "custom"
        const val URL = "URL"

        const val SHOW_TITLE = "show_title"

        private const val FILE_CHOOSER_TITLE = "Image Browser"
        private const val REQUEST_CODE_FILE_CHOOSER = 256
    }

    private var webViewApi: BaseWebViewApi? = null
    private var webViewClient: WebViewClient? = null
    private var webChromeClient: WebChromeClient? = null
    private var webSettingsAction: ((WebSettings) -> Unit)? = null
    private var filePathCallback: ValueCallback<Array<Uri?>>? = null
    private var enableRefresh = true

    override fun getLayoutId(): Int = R.layout.fragment_webview

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an arguments bundle nothing is initialized or loaded.
        val arguments = this.arguments ?: return
        val custom = arguments.getBoolean(CUSTOM, false)
        val activity = this.activity

        // With no attached activity the container is left uninitialized, but the URL below is
        // still loaded.
        if (activity != null) {
            this.view!!.findViewById<WebContainerView>(R.id.webContainer)!!.initialize(
                webViewApi,
                InnerWebViewClient(webViewClient),
                InnerWebChromeClient(webChromeClient),
                webSettingsAction,
                enableRefresh,
                custom,
                activity)
        }

        // Custom containers load their own content; otherwise the URL argument is required
        if (!custom) {
            // A missing URL argument throws RuntimeException whenever custom is false.
            this.view!!.findViewById<WebContainerView>(R.id.webContainer)!!
                .loadUrl(arguments.getString(URL) ?: throw RuntimeException())
        }
    }

    /**
     * The stored values are read only in onViewCreated, so calling this afterwards does not change
     * an existing container.
     */
    fun initialize(
        webViewApi: BaseWebViewApi? = null,
        webViewClient: WebViewClient? = null,
        webChromeClient: WebChromeClient? = null,
        webSettingsAction: ((WebSettings) -> Unit)? = null,
        enableRefresh: Boolean = true
    ) {
        this.webViewApi = webViewApi
        this.webViewClient = webViewClient
        this.webChromeClient = webChromeClient
        this.webSettingsAction = webSettingsAction
        this.enableRefresh = enableRefresh
    }

    fun enableRefresh(enable: Boolean) {
        // The block runs via runOnUiThread, and view!! throws if the fragment has no view at that
        // moment.
        runOnUiThread {
            view!!.findViewById<WebContainerView>(R.id.webContainer)
                ?.enableRefresh(enable)
        }
    }

    fun onBackPressed(): Boolean {
        // Returns the container's goBack result, and throws if the view does not exist.
        return view!!.findViewById<WebContainerView>(R.id.webContainer)!!
            .goBack()
    }

    fun cookie(domain: String, vararg cookies: String) {
        CookieManager.getInstance().apply {
            // Every cookie string is set for the same domain, and flush runs once after all of
            // them.
            setAcceptCookie(true)

            cookies.forEach {
                setCookie(domain, it)
            }

            flush()
        }
    }

    // Forwards page callbacks to the supplied client and opens an image picker for file inputs
    private inner class InnerWebChromeClient(
        val webChromeClient: WebChromeClient?
    ) : WebChromeClient() {

        /**
         * Any earlier pending callback is overwritten by the new one, and returning true tells the
         * WebView this callback will be answered.
         */
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri?>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            this@BaseWebViewFragment.filePathCallback = filePathCallback

            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                // With multiple selection allowed, picked items may come back in clipData rather
                // than in the data URI.
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                type = "image/*"
            }

            startActivityForResult(
                Intent.createChooser(intent, FILE_CHOOSER_TITLE),
                REQUEST_CODE_FILE_CHOOSER
            )

            return true
        }

        /**
         * Each override runs the base behaviour first, then forwards to the supplied client if
         * there is one.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            webChromeClient?.onReceivedTitle(view, title)
        }

        override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
            super.onReceivedIcon(view, icon)
            webChromeClient?.onReceivedIcon(view, icon)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            webChromeClient?.onProgressChanged(view, newProgress)
        }
    }

    private inner class InnerWebViewClient(
        val webViewClient: WebViewClient?
    ) : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // The supplied client's answer is used, and the base implementation is called only
            // when no client was given.
            return webViewClient?.shouldOverrideUrlLoading(view, url)
                ?: super.shouldOverrideUrlLoading(view, url)
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            // A cancelled pick or an empty intent answers with null, so the WebView's request is
            // still completed.
            if (resultCode != RESULT_OK || data == null) {
                filePathCallback?.onReceiveValue(null)
                return
            }

            var results: Array<Uri?>? = null
            val dataString = data.dataString
            val clipData = data.clipData
            // Each clipData item gives one URI, so three picked images give a three-element array.
            if (clipData != null) {
                results = arrayOfNulls(clipData.itemCount)

                for (i in 0 until clipData.itemCount) {
                    results[i] = clipData.getItemAt(i).uri
                }
            }

            // A non-null dataString replaces any clipData result, so when both are present only
            // this single URI is sent.
            if (dataString != null) {
                results = arrayOf(Uri.parse(dataString))
            }

            // If neither clipData nor dataString was set, results stays null and null is
            // delivered.
            filePathCallback?.onReceiveValue(results)
        }
    }
}
