/*
 * Drives ChatActivity under Robolectric on session group-0. openChat logs in, opens the chat and
 * waits for records. record scrolls a position into view before reading its holder, and buttons
 * collects the btJump buttons of one record. The last test builds IMResponseAdapter rows directly
 * to check each button type apart from the chat screen.
 */
package com.bralavia.jiaoyihu.app

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralavia.jiaoyihu.app.backend.AppRunner
import com.bralavia.jiaoyihu.app.bean.ChatBean
import com.bralavia.jiaoyihu.app.bean.ChatDetailBean
import com.bralavia.jiaoyihu.app.bean.IMButtonBean
import com.bralavia.jiaoyihu.app.pagers.message.ChatActivity
import com.bralavia.jiaoyihu.app.pagers.message.IMResponseAdapter
import com.bralavia.jiaoyihu.app.pagers.web.BrowserActivity
import com.bralavia.jiaoyihu.app.repo.Repo
import com.bralavia.jiaoyihu.app.utils.application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The trade chat that the message tab opens, on the stand-in server's session group-0. */
@RunWith(AppRunner::class)
class ChatTest : AppTest() {

    private lateinit var list: RecyclerView

    private fun openChat(): ChatActivity {
        login()
        val intent = Intent(application, ChatActivity::class.java).putExtra("title", "交易消息").putExtra("group", "group-0")
        val chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        list = chat.findViewById(R.id.recyclerView)
        // The adapter holds one item beyond the records, so 3 records give an item count of 4, as
        // checked below.
        await { (list.adapter?.itemCount ?: 0) > 1 }
        return chat
    }

    private fun record(position: Int): View {
        // Scrolling and idling the looper let the RecyclerView lay out and bind that position;
        // otherwise findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun buttons(position: Int): List<Button> = record(position).findViewById<LinearLayout>(R.id.llButton).let { ll ->
        (0 until ll.childCount).map { ll.getChildAt(it).findViewById(R.id.btJump) }
    }

    /**
     * A down/up pair goes through the normal touch path, which ignores disabled views, whereas
     * performClick would call the listener regardless.
     */
    private fun tap(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun showsTitleMarqueeAndRecords() {
        val chat = openChat()
        await { chat.findViewById<TextView>(R.id.tvTitle).text == "王者荣耀账号交易" }
        assertEquals("交易全程由平台担保    请勿线下交易", chat.findViewById<TextView>(R.id.tvMarquee).text.toString())
        assertEquals(3 + 1, list.adapter!!.itemCount)
        assertEquals("买家已付款，请确认发货", record(0).findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals(listOf("确认发货", "暂不发货"), buttons(0).map { it.text.toString() })
        assertEquals(listOf("自助交接", "客服交接"), buttons(1).map { it.text.toString() })
        assertEquals("你好，账号还在吗？", record(2).findViewById<TextView>(R.id.tvContent).text.toString())
    }

    @Test
    fun aButtonActionReachesTheServerAndTheRecordShowsResponded() {
        openChat()
        tap(buttons(0)[0])
        // Confirming the first record adds a fourth record, so the item count becomes 4 + 1.
        await { list.adapter!!.itemCount == 4 + 1 }
        assertTrue(backend.actions.single().contains("\"path\":\"app/im/confirmDeliver\""))
        // Once answered, every button of that record is disabled.
        assertTrue(buttons(0).none { it.isEnabled })
        assertEquals("已选择：确认发货", record(3).findViewById<TextView>(R.id.tvContent).text.toString())
    }

    @Test
    fun aDisabledButtonDoesNothing() {
        openChat()
        val refuse = buttons(0)[1]
        // This button arrives disabled from the server, so tapping it must send nothing.
        assertFalse(refuse.isEnabled)
        tap(refuse)
        // Gives any request the tap might have sent time to arrive before the check.
        await(500) { true }
        assertTrue(backend.actions.isEmpty())
    }

    @Test
    fun aJumpButtonDisablesAllButtonsOfItsRecord() {
        openChat()
        tap(buttons(1)[0])
        // The jump button disables its record's buttons at once, before the request reaches the
        // server.
        assertTrue(buttons(1).none { it.isEnabled })
        await { backend.actions.isNotEmpty() }
        assertTrue(backend.actions.single().contains("\"id\":\"11\""))
    }

    @Test
    fun responseButtonActionTypes() {
        val chat = openChat()
        val sent = ArrayList<List<String>>()
        val bean = ChatBean().apply { id = "m1"; sessionGroup = "g" }
        // Each row gets one enabled button of the given type. Clicks of type 0 are captured in
        // sent instead of calling Repo.
        fun button(type: Int, action: String) = IMResponseAdapter(false, bean, ChatDetailBean(),
            listOf(IMButtonBean(action, "按钮", type, true, 1, null, true)), { a, b, c, d -> sent.add(listOf(a, b, c, d)) })
            .getView(0, null, FrameLayout(chat)).findViewById<Button>(R.id.btJump)
        button(0, "/app/im/ok").performClick()
        assertEquals(listOf(listOf("m1", "m1", "g", "/app/im/ok")), sent)
        for ((action, url) in listOf("http://h/p" to "http://h/p?msgId=m1", "http://h/p?a=1" to "http://h/p?a=1&msgId=m1")) {
            button(1, action).performClick()
            val intent = shadowOf(chat).nextStartedActivity
            assertEquals(BrowserActivity::class.java.name, intent.component!!.className)
            assertEquals(url, intent.getStringExtra("url"))
        }
        // Type 2 starts an ACTION_VIEW intent only when an activity resolves it, so with none
        // registered nothing starts.
        button(2, "other://open").performClick()
        assertNull(shadowOf(application).nextStartedActivity)
        shadowOf(application.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("other://open")), android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "other"; name = "Other" }
        })
        button(2, "other://open").performClick()
        assertEquals(Uri.parse("other://open"), shadowOf(application).nextStartedActivity.data)
        // Repo.imAction throws IndexOutOfBoundsException for a one-segment path such as /app.
        assertTrue(runCatching { Repo.imAction("1", "1", "g", "/app") }.exceptionOrNull() is IndexOutOfBoundsException)
    }
}
