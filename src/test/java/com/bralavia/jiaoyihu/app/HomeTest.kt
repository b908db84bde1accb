/*
 * Checks HomeActivity, BrowserActivity and EnvActivity under Robolectric through their views,
 * shadows and the backend's data. controller is kept so a test can deliver new intents to the same
 * home activity, and home, pager and web look up views afresh on each call.
 */
package com.bralavia.jiaoyihu.app

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.bralavia.jiaoyihu.app.backend.AppRunner
import com.bralavia.jiaoyihu.app.constant.env
import com.bralavia.jiaoyihu.app.manager.AppManager
import com.bralavia.jiaoyihu.app.pagers.env.EnvActivity
import com.bralavia.jiaoyihu.app.pagers.home.HomeActivity
import com.bralavia.jiaoyihu.app.pagers.home.HomeFragment
import com.bralavia.jiaoyihu.app.pagers.web.BrowserActivity
import com.bralavia.jiaoyihu.app.ui.TabView
import com.bralavia.jiaoyihu.app.ui.view.MyViewPager
import com.bralavia.jiaoyihu.app.utils.SP
import com.bralavia.jiaoyihu.app.utils.application
import com.norleno.webview.code.DWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/** The home screen, its tabs and web pages, and the environment page. */
@RunWith(AppRunner::class)
class HomeTest : AppTest() {

    private lateinit var controller: ActivityController<HomeActivity>
    /**
     * Read from controller on each access, so it names the activity the controller currently
     * holds.
     */
    private val home get() = controller.get()

    private fun openHome(): HomeActivity {
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        return home
    }

    private fun pager() = home.findViewById<MyViewPager>(R.id.viewPager)

    private fun web(activityView: View): WebView = activityView.findViewById(R.id.webView)

    @Test
    fun eachTabShowsItsPageAndHomeShowsTheUnfinishedOrders() {
        login()
        openHome()
        // Indexed like the tabs; the message tab has no web page, hence null.
        val pages = listOf(env.homeUrl, env.publishUrl, null, env.receiveUrl)
        for ((index, id) in listOf(R.id.tabHome, R.id.tabReceive, R.id.tabMessage, R.id.tabProfile).withIndex().reversed()) {
            home.findViewById<TabView>(id).performClick()
            assertEquals(index, pager().currentItem)
            assertTrue(home.findViewById<TabView>(id).checked)
            // fragments[index] is taken to be the page of the tab at that index.
            val page = home.supportFragmentManager.fragments[index].requireView()
            pages[index]?.let { assertEquals(it, shadowOf(web(page)).lastLoadedUrl) }
        }
        val cards = home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView().findViewById<LinearLayout>(R.id.llContainer)
        // The 2 in the first card's text matches the 2 buyerUnfinisheds the backend reports.
        await { cards.childCount == 2 }
        assertEquals("您有2笔订单待确认收货，点击查看", cards.getChildAt(0).findViewById<TextView>(R.id.tvContent).text)
        // Clicking a card opens buyerUnfinishedUrl and removes that card, leaving 1.
        cards.getChildAt(0).performClick()
        assertEquals(env.buyerUnfinishedUrl, shadowOf(home).nextStartedActivity.getStringExtra("url"))
        assertEquals(1, cards.childCount)
    }

    @Test
    fun actionStartSelectsTheTab() {
        openHome()
        HomeActivity.actionStart(home, 3)
        // newIntent delivers the started intent to the activity already running, which selects tab
        // 3.
        controller.newIntent(shadowOf(home).nextStartedActivity)
        assertEquals(3, pager().currentItem)
        // Tabs run from 0 to 3, so -1 and 4 are ignored and tab 3 stays selected.
        for (ignored in listOf(-1, 4)) {
            HomeActivity.actionStart(home, ignored)
            controller.newIntent(shadowOf(home).nextStartedActivity)
            assertEquals(3, pager().currentItem)
        }
        // switchTab selects a tab directly, without an intent.
        AppManager.switchTab(1)
        assertEquals(1, pager().currentItem)
    }

    @Test
    fun countEventsReachTheMessageTab() {
        login()
        openHome()
        val tab = home.findViewById<TabView>(R.id.tabMessage)
        // 8 is the logged-in user's unread count on the backend. setCount and resetCount override
        // it until queryCount fetches it again.
        await { tab.count() == "8" }
        AppManager.setCount("5")
        await { tab.count() == "5" }
        AppManager.resetCount()
        await { tab.count() == "" }
        AppManager.queryCount()
        await { tab.count() == "8" }
    }

    @Test
    fun webPagesSendTheCookiesAndReloadForANewToken() {
        login()
        BrowserActivity.actionStart(application, "${env.webDomain}page")
        val intent = shadowOf(application).nextStartedActivity
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
        val cookies = CookieManager.getInstance().getCookie(env.webDomain)
        // WebViewFragment sets these cookies: the token because the user is logged in, and the sid
        // from SidStore.
        assertTrue(cookies.contains("token=demo-token"))
        assertTrue(cookies.contains("sid="))
        val webView = web(browser.window.decorView)
        assertEquals("${env.webDomain}page", shadowOf(webView).lastLoadedUrl)
        // Clearing the identity off the main thread changes the cookie at once. onRefresh,
        // however, posts the reload to the main looper, so reloads stay at 0 until the looper
        // idles, then become 1.
        thread { App.updateIdentity("", "") }.join()
        assertFalse(CookieManager.getInstance().getCookie(env.webDomain).contains("token=demo-token"))
        assertEquals(0, shadowOf(webView).reloadInvocations)
        ShadowLooper.idleMainLooper()
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun browserBackStepsBackInThePageHistoryFirst() {
        BrowserActivity.actionStart(null, "x")
        BrowserActivity.actionStart(application, null)
        assertEquals(null, shadowOf(application).nextStartedActivity)
        val browser = Robolectric.buildActivity(BrowserActivity::class.java,
            android.content.Intent(application, BrowserActivity::class.java).putExtra("url", env.webDomain)).setup().get()
        val webView = web(browser.window.decorView)
        // With page history, the title bar's back button steps back once and the activity stays
        // open.
        shadowOf(webView).setCanGoBack(true)
        browser.findViewById<View>(R.id.ivLeft).performClick()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(browser.isFinishing)
        // Without history, back falls through to the activity, which finishes.
        shadowOf(webView).setCanGoBack(false)
        browser.onBackPressed()
        assertTrue(browser.isFinishing)
    }

    @Test
    fun pageJavaScriptReachesAWebMethod() {
        val browser = Robolectric.buildActivity(BrowserActivity::class.java,
            android.content.Intent(application, BrowserActivity::class.java).putExtra("url", env.webDomain)).setup().get()
        // The bridge is fetched from the WebView by its JavaScript name so the test can call it as
        // page script would.
        val bridge = shadowOf(web(browser.window.decorView)).getJavascriptInterface(DWebView.BRIDGE_NAME) as DWebView.Bridge
        // The argument is wrapped as {data: ...}, which Bridge.call unwraps before invoking
        // web_copyText.
        assertTrue(bridge.call("web_copyText", "{\"data\":\"订单号 5000\"}", 1))
        val clipboard = application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("订单号 5000", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // No registered object has web_unknown, so call returns false.
        assertFalse(bridge.call("web_unknown", null, 2))
    }

    @Test
    fun theEnvironmentPageSwitches() {
        val page = Robolectric.buildActivity(EnvActivity::class.java).setup().get()
        val list = page.findViewById<ListView>(R.id.lvEnv)
        // The list shows the four environments in this order, with the current env checked by its
        // ordinal.
        assertEquals(listOf("DEV", "TEST", "PRE", "LINE"), (0 until list.count).map { list.getItemAtPosition(it) })
        assertEquals(env.ordinal, list.checkedItemPosition)
        // Picking TEST at position 1 makes the page exit, and the choice is stored as 1 under the
        // env key.
        assertTrue(exits { list.performItemClick(null, 1, 1) })
        assertEquals(1, SP.read("env", -1))
    }
}
