/*
 * Covers LoginViewModel's third-party sign-in, which fails under Robolectric as it would on a
 * device without the apps, and WebSocketImpl against a MockWebServer. The socket test scripts four
 * connections that each answer a ping and then drop, followed by two refused upgrades. It then
 * checks the client's callbacks: one connect per opened connection, every server greeting
 * received, and one final disconnect after which heartbeats stop.
 */
package com.bralavia.jiaoyihu.app

import androidx.appcompat.app.AppCompatActivity
import com.bralavia.jiaoyihu.app.backend.AppRunner
import com.bralavia.jiaoyihu.app.pagers.login.LoginViewModel
import com.bralavia.jiaoyihu.app.pagers.message.WebSocketImpl
import com.bralavia.jiaoyihu.app.utils.application
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

/** Third-party sign-in through UMeng, and the WebSocket client with its retries after a close or a failure. */
@RunWith(AppRunner::class)
class LoginSocketTest : AppTest() {

    @Test
    fun signInFailsAsOnADeviceWithoutTheApp() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val model = LoginViewModel()
        // An id that the model does not act on leaves the status at NOT_LOGIN.
        model.login(activity, 9)
        assertEquals(LoginViewModel.LoginStatus.NOT_LOGIN, model.loginLiveData.value)
        model.login(activity, LoginViewModel.PLATFORM_QQ)
        assertEquals(LoginViewModel.LoginStatus.LOGIN_FAILED, model.loginLiveData.value)
        assertEquals("授权失败，请重新登录", ShadowToast.getTextOfLatestToast())
        // The status goes back to its start, so the LOGIN_FAILED that follows can only come from
        // the PLATFORM_WX attempt.
        model.resetLoginStatus()
        model.login(activity, LoginViewModel.PLATFORM_WX)
        assertEquals(LoginViewModel.LoginStatus.LOGIN_FAILED, model.loginLiveData.value)
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theSocketConnectsBeatsReceivesRetriesAndGivesUp() {
        val server = MockWebServer()
        val heard = Collections.synchronizedList(ArrayList<String>())
        repeat(4) {
            // Connection n greets with "hello n". On the first ping it hears, connection 0 closes
            // normally and the others cancel, so both the close path and the failure path reach
            // the client.
            server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    webSocket.send("hello $it")
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    heard.add(text)
                    // cancel drops what is still queued: the hello goes out first.
                    while (webSocket.queueSize() > 0) Thread.sleep(1)
                    if (it == 0) webSocket.close(1000, null) else webSocket.cancel()
                }
            }))
        }
        // Each connection that opened gets its retries again: two failed attempts follow the fourth drop.
        repeat(2) { server.enqueue(MockResponse().setResponseCode(404)) }
        val events = Collections.synchronizedList(ArrayList<String>())
        val beats = AtomicInteger()
        // MockWebServer gives an http URL, so the scheme is swapped to ws; the callbacks record
        // into synchronized lists because OkHttp calls them off the test thread.
        val socket = object : WebSocketImpl(application, server.url("/ws").toString().replace("http", "ws"), 2, 5000, 200) {
            override fun onConnect() { events.add("connect") }
            override fun onDisconnect() { events.add("disconnect") }
            // Each heartbeat sends a ping, and the ping is what the server listeners react to.
            override fun onSendHeartMsg() { beats.incrementAndGet(); sendMessage("ping") }
            override fun onReceiveMsg(msg: String) { events.add(msg) }
        }
        socket.connect()
        await { events.contains("disconnect") }
        // There are four connects for the four upgrades, and disconnect comes only as the last
        // event, after the refused attempts.
        assertEquals(4, events.count { it == "connect" })
        assertTrue(events.containsAll(listOf("hello 0", "hello 1", "hello 2", "hello 3")))
        assertEquals("disconnect", events.last())
        // Every connection got at least one heartbeat, and the server heard nothing but pings.
        assertTrue(heard.size >= 4 && heard.all { it == "ping" })
        val beaten = beats.get()
        // No heartbeat is sent in the 700 ms after the client gives up.
        Thread.sleep(700)
        assertEquals(beaten, beats.get())
        server.shutdown()
    }
}
