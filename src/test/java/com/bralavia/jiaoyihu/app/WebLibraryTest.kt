/*
 * Robolectric tests of the web page screen: each test builds a WebViewActivity, reaches its
 * WebContainerView and WebView, and drives the page by calling the WebViewClient, WebChromeClient
 * and JavaScript bridge that the screen registered on the shadowed WebView. The properties are
 * lazy and chained, so the activity is set up at first use in a test, and because JUnit makes a
 * new instance for each test, no screen is shared between tests. Results are read back from
 * Robolectric shadows (loaded URLs, evaluated scripts, started intents), the clipboard and SP.
 */
package com.bralavia.jiaoyihu.app

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.provider.Settings
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bralavia.jiaoyihu.app.backend.AppRunner
import com.bralavia.jiaoyihu.app.utils.application
import com.norleno.basic.lib.sharepreference.SP
import com.norleno.webview.BaseWebViewFragment
import com.norleno.webview.WebContainerView
import com.norleno.webview.WebViewActivity
import com.norleno.webview.WebViewManager
import com.norleno.webview.code.DWebView
import com.norleno.webview.newWebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** com.norleno.webview: the web page screen, the container's states and the JavaScript bridge. */
@RunWith(AppRunner::class)
class WebLibraryTest : AppTest() {

    /**
     * setup() takes the activity through create, start, resume and visible, so its fragment and
     * WebView exist before any property below is read.
     */
    private val activity by lazy { Robolectric.buildActivity(WebViewActivity::class.java).setup().get() }
    private val container by lazy { activity.findViewById<WebContainerView>(R.id.webContainer) }
    private val webView by lazy { container.webView() }
    /**
     * The cast throws if nothing, or another type, is registered under BRIDGE_NAME.
     */
    private val bridge by lazy { shadowOf(webView).getJavascriptInterface(DWebView.BRIDGE_NAME) as DWebView.Bridge }

    /**
     * Checks the three state views in a fixed order, so a one-element result means exactly one
     * state is visible.
     */
    private fun shown() = listOf(R.id.viewSuccess, R.id.viewError, R.id.viewEmpty).filter { container.findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * Every field is fixed except isForMainFrame, the one thing the error tests vary.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("http://x")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun theWebPageScreenShowsItsFragmentAndTheContainerStates() {
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.rvRoot) is BaseWebViewFragment)
        // The activity is built without an intent extra, so this is the address the screen loads
        // when none is given; a load in progress shows as refreshing.
        assertEquals("https://www.baidu.com", shadowOf(webView).lastLoadedUrl)
        val refresh = container.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        assertTrue(refresh.isRefreshing)
        val client = shadowOf(webView).webViewClient
        val error = object : WebResourceError() {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP.
            override fun getErrorCode() = -2
            override fun getDescription() = "x"
        }
        // A failed sub-resource leaves the page on its success view.
        client.onReceivedError(webView, request(false), error)
        assertEquals(listOf(R.id.viewSuccess), shown())
        // Only a main-frame failure switches to the error view and stops the refresh spinner.
        client.onReceivedError(webView, request(true), error)
        assertEquals(listOf(R.id.viewError), shown())
        assertFalse(refresh.isRefreshing)
        // Retry reloads once and shows the empty view until the page reports it has finished.
        container.findViewById<View>(R.id.btRefresh).performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        assertEquals(listOf(R.id.viewEmpty), shown())
        // Robolectric's WebView loads nothing, so a subclass reports the progress of 100 that a
        // fully loaded page would.
        client.onPageFinished(object : WebView(activity) { override fun getProgress() = 100 }, "http://x")
        assertEquals(listOf(R.id.viewSuccess), shown())
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun paymentSchemesGoToTheSystem() {
        val client = shadowOf(webView).webViewClient
        for (url in listOf("weixin://wap/pay?prepay=1", "alipays://platformapi/startapp?x=1")) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url))
            // nextStartedActivity takes intents off a queue, so each pass sees the intent of its
            // own URL.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
        // An ordinary https page is not overridden, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.jiaoyihu.example/"))
    }

    @Test
    fun eachWebMethodThroughTheBridge() {
        // With history to go back to, closeWindow steps back and the activity stays open.
        shadowOf(webView).setCanGoBack(true)
        bridge.call("web_closeWindow", "{\"data\":false}", 0)
        // Drains the main looper so that anything the call posted there runs before the check.
        ShadowLooper.idleMainLooper()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        bridge.call("web_copyText", "{\"data\":\"复制\"}", 0)
        val clipboard = application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("复制", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Each value keeps its JSON type in SP: a string, an int, a boolean, and 1.5, which reads
        // back as the Float 1.5f.
        bridge.call("web_saveKeyValue", "{\"data\":{\"name\":\"虎\",\"n\":2,\"on\":true,\"p\":1.5}}", 0)
        assertEquals(listOf<Any>("虎", 2, true, 1.5f), listOf(SP.read("name", ""), SP.read("n", 0), SP.read("on", false), SP.read("p", 0f)))
        // The answer returns through the page's callback under the id passed here (7), guarded
        // with && so that a page without window.dwebviewCallback raises no error.
        bridge.call("web_getValueForKey", "{\"data\":\"name\"}", 7)
        ShadowLooper.idleMainLooper()
        assertEquals("window.dwebviewCallback && window.dwebviewCallback(7, {\"data\":\"虎\",\"complete\":true})",
            shadowOf(webView).lastEvaluatedJavascript)

        // A method that takes no data accepts a null argument.
        bridge.call("web_openSystemSetting", null, 0)
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(application).nextStartedActivity.action)
        bridge.call("web_openExternalURL", "{\"data\":\"market://details?id=x\"}", 0)
        assertEquals("market://details?id=x", shadowOf(application).nextStartedActivity.dataString)

        // With no history, the same call finishes the activity instead.
        shadowOf(webView).setCanGoBack(false)
        bridge.call("web_closeWindow", "{\"data\":false}", 0)
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageFunctionsAnswerTheirHandler() {
        var answer: Any? = null
        // Strings are quoted and numbers left bare in the call built from the arguments, and the
        // result reaches onValue unchanged, quotes included.
        container.callJs("page.title", arrayOf("a", 1), object : com.norleno.webview.code.DWebViewNativeCallback {
            override fun onValue(value: Any?) { answer = value }
        })
        assertEquals("page.title(\"a\",1)", shadowOf(webView).lastEvaluatedJavascript)
        // Stands in for the WebView delivering the script's result.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"标题\"")
        assertEquals("\"标题\"", answer)
    }

    @Test
    fun newWindowsGoThroughTheManager() {
        val transport = webView.WebViewTransport()
        val message = Message.obtain(android.os.Handler(android.os.Looper.getMainLooper()), 0, transport)
        var opened: Boolean? = null
        container.setSystemAction { opened = it }
        // Opening a window returns true, tells the system-action listener true, and registers the
        // transport's WebView with WebViewManager.
        assertTrue(shadowOf(webView).webChromeClient.onCreateWindow(webView, false, true, message))
        assertEquals(true, opened)
        assertSame(transport.webView, WebViewManager.getWebView())
        // clear() removes every registered WebView, this added one included, after which
        // getWebView() throws.
        WebViewManager.addWebView(DWebView(activity))
        WebViewManager.clear()
        assertTrue(runCatching { WebViewManager.getWebView() }.isFailure)

        // The URL travels in the fragment's arguments under BaseWebViewFragment.URL.
        val fragment: BaseWebViewFragment = Any().newWebViewFragment("http://x")
        assertEquals("http://x", (fragment as Fragment).requireArguments().getString(BaseWebViewFragment.URL))
    }
}
