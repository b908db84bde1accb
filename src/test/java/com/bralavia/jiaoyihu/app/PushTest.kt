/*
 * Tests push handling: registration gated on policy consent, the notifications PushIntentService
 * posts for a push, where a tap leads through NotificationActivity, App.updateIdentity, and the
 * parsing and broadcast rules. Pushes are delivered by building the push SDK's message intent and
 * starting the service command on it directly. Notifications are read back through Robolectric's
 * NotificationManager shadow, whose content intents show what a tap would start.
 */
package com.bralavia.jiaoyihu.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.webkit.CookieManager
import com.alibaba.sdk.android.push.AliyunMessageIntentService
import com.bralavia.jiaoyihu.app.backend.AppRunner
import com.bralavia.jiaoyihu.app.bean.PushBean
import com.bralavia.jiaoyihu.app.bean.event.QueryCountEvent
import com.bralavia.jiaoyihu.app.bean.event.ResetCountEvent
import com.bralavia.jiaoyihu.app.constant.env
import com.bralavia.jiaoyihu.app.pagers.home.HomeActivity
import com.bralavia.jiaoyihu.app.pagers.notification.NotificationActivity
import com.bralavia.jiaoyihu.app.push.BROADCAST_CONTENT
import com.bralavia.jiaoyihu.app.push.BROADCAST_NAME
import com.bralavia.jiaoyihu.app.push.DefaultReceiver
import com.bralavia.jiaoyihu.app.push.PushIntentService
import com.bralavia.jiaoyihu.app.utils.SP
import com.bralavia.jiaoyihu.app.utils.application
import com.bralavia.jiaoyihu.app.utils.initPush
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Push registration, the notifications of a push, what a tap opens, and the user's identity. */
@RunWith(AppRunner::class)
class PushTest : AppTest() {

    private val manager get() = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Builds the push SDK's intent with a fixed title and content plus the given extras, then runs
     * one service command on it.
     */
    private fun deliver(extras: Map<String, String>) {
        val intent = AliyunMessageIntentService.intent(application, PushIntentService::class.java, "订单提醒", "您有新的订单", extras)
        Robolectric.buildService(PushIntentService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * The intent inside the content PendingIntent of the notification posted at this index.
     */
    private fun tap(index: Int): Intent = shadowOf(shadowOf(manager).allNotifications[index].contentIntent).savedIntent

    @Test
    fun registrationSavesTheTokenOnlyAfterAgreement() {
        // Without consent no token is saved, even after a short wait; once IS_AGREE_POLICY is 1, a
        // second initPush saves one.
        initPush()
        Thread.sleep(200)
        assertEquals("", SP.read("PUSH_TOKEN", ""))
        SP.saveSync("IS_AGREE_POLICY", 1)
        initPush()
        await { SP.read("PUSH_TOKEN", "").isNotEmpty() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPushPostsItsNotificationWithAndWithoutPicture() {
        // Native graphics mode lets the real launcher PNG decode into a picture.
        val images = MockWebServer()
        // The image server answers the first download with the launcher icon and the second with a
        // 404.
        images.enqueue(MockResponse().setBody(Buffer().write(File("src/main/res/drawable/ic_launcher.png").readBytes())))
        images.enqueue(MockResponse().setResponseCode(404))
        deliver(mapOf("msgType" to "1", "url" to "http://x/1"))
        deliver(mapOf("attachment" to images.url("/a.png").toString()))
        deliver(mapOf("attachment" to images.url("/missing.png").toString()))
        // All three pushes post on channel "1", which exists. Only the one whose picture loaded
        // carries android.picture, so a failed download still posts without a picture.
        await { shadowOf(manager).allNotifications.size == 3 }
        val posted = shadowOf(manager).allNotifications
        assertTrue(posted.all { it.channelId == "1" })
        assertNotNull(manager.getNotificationChannel("1"))
        assertEquals("订单提醒", posted[0].extras.getString("android.title"))
        assertEquals(1, posted.count { it.extras.containsKey("android.picture") })
        images.shutdown()
    }

    @Test
    fun eachTapOpensItsOwnUrlAndHomeOnTheMessageTabThenOnlyTheUrl() {
        deliver(mapOf("msgType" to "2", "url" to "http://x/im"))
        deliver(mapOf("msgType" to "1", "url" to "http://x/order/2"))
        // The two taps are keyed by the url each one carries, which shows that each notification
        // keeps its own push.
        val taps = listOf(tap(0), tap(1)).associateBy { NotificationActivity.getPushBean(it)!!.url }
        assertEquals(setOf("http://x/im", "http://x/order/2"), taps.keys)
        // The msgType 2 tap starts the browser on its url and then Home on index 2, and finishes.
        val first = Robolectric.buildActivity(NotificationActivity::class.java, taps["http://x/im"]).setup().get()
        val (browser, home) = listOf(shadowOf(first).nextStartedActivity, shadowOf(first).nextStartedActivity)
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(2, home.getIntExtra("index", -1))
        assertEquals("http://x/im", browser.getStringExtra("url"))
        assertTrue(first.isFinishing)

        // With Home set up, the msgType 1 tap starts only the browser.
        Robolectric.buildActivity(HomeActivity::class.java, home).setup()
        val second = Robolectric.buildActivity(NotificationActivity::class.java, taps["http://x/order/2"]).setup().get()
        assertEquals("http://x/order/2", shadowOf(second).nextStartedActivity.getStringExtra("url"))
        assertNull(shadowOf(second).nextStartedActivity)
    }

    @Test
    fun aSystemNoticeIsParsedTheSameWay() {
        // A notice with only a url leads to the browser and then to Home on index 0.
        val intent = AliyunMessageIntentService.intent(application, NotificationActivity::class.java, "t", "c", mapOf("url" to "http://x/sys"))
        val notice = Robolectric.buildActivity(NotificationActivity::class.java, intent).setup().get()
        assertEquals("http://x/sys", shadowOf(notice).nextStartedActivity.getStringExtra("url"))
        assertEquals(0, shadowOf(notice).nextStartedActivity.getIntExtra("index", -1))
    }

    /**
     * Records the count events posted to the default EventBus.
     */
    class Events {
        val seen = ArrayList<Any>()
        @Subscribe fun on(event: QueryCountEvent) { seen.add(event) }
        @Subscribe fun on(event: ResetCountEvent) { seen.add(event) }
    }

    @Test
    fun updateIdentityLogsInKeepsTheSameTokenAndLogsOut() {
        val events = Events().also { EventBus.getDefault().register(it) }
        fun account() = application.getSharedPreferences("xg_push", Context.MODE_PRIVATE).getString("account", null)
        // Logging in stores the token and uid, sets the push account in the xg_push preferences
        // and posts one QueryCountEvent. It also sets a token cookie on the web domain and writes
        // the token to no log.
        App.updateIdentity("t1", "1")
        assertEquals("t1", App.token)
        assertEquals("1", App.uid)
        assertEquals("1", account())
        assertTrue(events.seen.single() is QueryCountEvent)
        assertTrue(CookieManager.getInstance().getCookie(env.webDomain).contains("token=t1"))
        assertFalse(ShadowLog.getLogs().any { it.msg.contains("t1") })

        // The same token again counts as no new login: only the push account changes, uid stays 1
        // and no event is posted.
        App.updateIdentity("t1", "2")
        assertEquals("2", account())
        assertEquals("1", App.uid)
        assertEquals(1, events.seen.size)

        // An empty token logs out, posts ResetCountEvent and removes the token cookie.
        App.updateIdentity("", "")
        assertFalse(App.isLogin())
        assertTrue(events.seen.last() is ResetCountEvent)
        assertFalse(CookieManager.getInstance().getCookie(env.webDomain).contains("token="))
    }

    @Test
    fun pushRules() {
        // parsePushBean maps the title, the content and the attachment, url and msgType extras
        // into the bean, using empty strings for missing extras.
        assertEquals(PushBean("c", "", "", "t", ""), PushIntentService.parsePushBean("t", "c", emptyMap()))
        assertEquals(PushBean("c", "a", "u", "t", "2"),
            PushIntentService.parsePushBean("t", "c", mapOf("attachment" to "a", "url" to "u", "msgType" to "2")))
        // Only a msgType of exactly "2" is an IM message; "02" is not.
        assertTrue(PushBean("", "", "", "", "2").isIMMessage())
        assertFalse(PushBean("", "", "", "", "02").isIMMessage())
        val received = ArrayList<String?>()
        val receiver = DefaultReceiver(object : DefaultReceiver.ReceiverCallBack {
            override fun onReceive(message: String?) { received.add(message) }
        })
        // The receiver ignores other actions and, for BROADCAST_NAME, passes on the content extra,
        // or null when it is absent.
        receiver.onReceive(application, Intent("other").putExtra(BROADCAST_CONTENT, "x"))
        receiver.onReceive(application, Intent(BROADCAST_NAME).putExtra(BROADCAST_CONTENT, "y"))
        receiver.onReceive(application, Intent(BROADCAST_NAME))
        assertEquals(listOf("y", null), received)
    }
}
