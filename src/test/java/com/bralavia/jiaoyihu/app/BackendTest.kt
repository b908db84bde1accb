/*
 * Runs Repo calls against the backend that AppRunner provides, blocking on each with result() and
 * checking the returned data. Tests that need a user call login first. backend.actions and
 * backend.shares hold what the server received, so a test can check the request bodies.
 */
package com.bralavia.jiaoyihu.app

import com.bralavia.jiaoyihu.app.backend.AppRunner
import com.bralavia.jiaoyihu.app.bean.MessageBean
import com.bralavia.jiaoyihu.app.bean.NotificationBean
import com.bralavia.jiaoyihu.app.network.interceptor.CheckRespInterceptor
import com.bralavia.jiaoyihu.app.pagers.message.MessageViewModel
import com.bralavia.jiaoyihu.app.repo.Repo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith

/** Each endpoint group of TigerApi through the app's Repo, against the stand-in server. */
@RunWith(AppRunner::class)
class BackendTest : AppTest() {

    /**
     * Guide-type messages are left out, so the page sizes below count only the other messages.
     */
    private fun messages(page: Int) = Repo.messageList(page).result().data.list.filter { it.messageType != MessageViewModel.MESSAGE_GUIDE }

    @Test
    fun initAppKeepsTheSidAndKnowsTheUser() {
        val first = Repo.initApp(mapOf("deviceId" to "d1")).result().data
        assertFalse(first.isLogin)
        // The sid stays the same for one deviceId: d1 gets the same sid twice and d2 gets a
        // different one.
        assertEquals(first.sid, Repo.initApp(mapOf("deviceId" to "d1")).result().data.sid)
        assertNotEquals(first.sid, Repo.initApp(mapOf("deviceId" to "d2")).result().data.sid)
        login()
        // After login the same device reports the user, uid 10001.
        val user = Repo.initApp(mapOf("deviceId" to "d1")).result().data
        assertTrue(user.isLogin)
        assertEquals("10001", user.userInfo!!.uid)
    }

    @Test
    fun upgradeOnlyForAnOlderVersion() {
        // Version 218 gets an update and 219 does not, so the server treats 219 as current. The
        // notes arrive as one string separated by semicolons.
        val update = Repo.checkUpdate(mapOf("appVersion" to 218)).result().data
        assertTrue(update.isUpdate)
        assertEquals(listOf("修复已知问题", "优化消息列表", "新增交易提醒"), update.content.split(";"))
        assertTrue(update.url.startsWith("http://127.0.0.1:8765/apk/"))
        assertFalse(Repo.checkUpdate(mapOf("appVersion" to 219)).result().data.isUpdate)
    }

    @Test
    fun messagesPageNewestFirstAndEndEmpty() {
        login()
        val first = messages(0)
        // 21 messages in all, newest first by ctime: a full page of 20, then 1, then an empty
        // page.
        assertEquals(20, first.size)
        assertEquals(first.sortedByDescending { it.ctime }, first)
        assertEquals(1, messages(1).size)
        assertTrue(messages(2).isEmpty())
        assertEquals(1, Repo.notificationList(0, MessageViewModel.MESSAGE_ADVISORY).result().data.list.size)
    }

    @Test
    fun readsAndDeletesChangeListsAndCount() {
        login()
        fun unread() = Repo.unreadCount().result().data.unReadNum
        // Worked count: 8 unread. Reading the group-0 chat drops 2, an order message without a
        // session group drops 1, and messageAllRead clears the rest.
        assertEquals(8, unread())
        val chat = messages(0).first { it.sessionGroup == "group-0" }
        Repo.messageRead(chat).result()
        assertEquals(6, unread())
        val byOrder = messages(0).first { it.sessionGroup.isNullOrEmpty() && it.unReadNums > 0 }
        Repo.messageRead(byOrder).result()
        assertEquals(5, unread())
        Repo.deleteMsgBySession(chat).result()
        assertFalse(messages(0).any { it.sessionGroup == "group-0" })
        Repo.messageAllRead().result()
        assertEquals(0, unread())
        Repo.deleteAllMsg().result()
        assertTrue(messages(0).isEmpty())

        val notice: NotificationBean = Repo.notificationList(0, MessageViewModel.MESSAGE_NOTIFICATION).result().data.list.first()
        Repo.deleteMsgById(notice).result()
        // Deleting the first notification leaves 2, so the list held 3.
        assertEquals(2, Repo.notificationList(0, MessageViewModel.MESSAGE_NOTIFICATION).result().data.list.size)
    }

    @Test
    fun imOrdersTokenAndShare() {
        login()
        val session = Repo.imSessionInfo("group-0").result().data
        assertEquals("王者荣耀账号交易", session.chatTitle)
        assertEquals(3, Repo.imRecordInfo(0, "group-0").result().data.list.size)
        Repo.imAction("c1", "c1", "group-0", "/app/im/confirmDeliver").result()
        val records = Repo.imRecordInfo(0, "group-0").result().data.list
        assertEquals("1", records[0].detail!!.isResponse)
        assertEquals("已选择：确认发货", records.last().detail!!.content)
        // The action path reaches the server without its leading slash.
        assertTrue(backend.actions.single().contains("\"path\":\"app/im/confirmDeliver\""))

        assertEquals(2, Repo.unfinishedOrder().result().data.buyerUnfinisheds)
        assertTrue(Repo.qiniuToken().result().data.uploadToken.startsWith("10001:"))
        Repo.recordShare(mapOf("platform" to "QQ")).result()
        assertTrue(backend.shares.single().contains("\"platform\":\"QQ\""))
    }

    @Test
    fun unknownTokenAnswers302AndLogsOut() {
        // A token the server does not know gets a 302, which CheckRespInterceptor turns into
        // NetworkErrorException with this message. The login state is cleared as well.
        App.updateIdentity("stale-token", "10001")
        try {
            Repo.unfinishedOrder().result()
            fail()
        } catch (e: CheckRespInterceptor.NetworkErrorException) {
            assertEquals("登录已失效，请重新登录", e.message)
        }
        assertFalse(App.isLogin())
    }
}
