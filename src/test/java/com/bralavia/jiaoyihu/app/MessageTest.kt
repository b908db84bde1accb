/*
 * Drives the home screen's message tab and the screens it opens, after logging in. openTab
 * switches to tab 2, finds the single MessageFragment's list and waits for its first page. item
 * scrolls a row into view and returns its bound view, since RecyclerView only has holders for rows
 * that are laid out. The tests cover paging, the unread badge on the tab, the screen each message
 * type opens, deleting, reading all, the three notice lists, the guide's links and the page cached
 * by MessageDao.
 */
package com.bralavia.jiaoyihu.app

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralavia.jiaoyihu.app.backend.AppRunner
import com.bralavia.jiaoyihu.app.database.MessageDao
import com.bralavia.jiaoyihu.app.pagers.home.HomeActivity
import com.bralavia.jiaoyihu.app.pagers.message.AdvisoryActivity
import com.bralavia.jiaoyihu.app.pagers.message.ArbitrationActivity
import com.bralavia.jiaoyihu.app.pagers.message.ChatActivity
import com.bralavia.jiaoyihu.app.pagers.message.GuideMessageActivity
import com.bralavia.jiaoyihu.app.pagers.message.MessageFragment
import com.bralavia.jiaoyihu.app.pagers.message.NotificationActivity
import com.bralavia.jiaoyihu.app.pagers.web.BrowserActivity
import com.bralavia.jiaoyihu.app.repo.Repo
import com.bralavia.jiaoyihu.app.ui.ConfirmDialog
import com.bralavia.jiaoyihu.app.ui.TabView
import com.bralavia.jiaoyihu.app.ui.recycler.WrapAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The message tab of the home screen and the lists it opens, on the stand-in server's messages. */
@RunWith(AppRunner::class)
class MessageTest : AppTest() {

    private lateinit var home: HomeActivity

    /**
     * More than one item means at least one message row besides the footer.
     */
    private fun openTab(): RecyclerView {
        login()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.switchTab(2)
        val list = home.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        await { (list.adapter?.itemCount ?: 0) > 1 }
        return list
    }

    private fun RecyclerView.item(position: Int): View {
        // Scrolling and then running the main looper lays the row out so that its holder exists.
        scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun RecyclerView.titles(): List<String> = (0 until adapter!!.itemCount - 1).map {
        item(it).findViewById<TextView>(R.id.tvTitle).text.toString()
    }

    /**
     * Presses confirm on the most recent dialog, which must be a ConfirmDialog.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as ConfirmDialog).findViewById<TextView>(R.id.tvConfirm).performClick()
    }

    /**
     * The badge text of the message tab, which is empty when nothing is unread.
     */
    private fun count() = home.findViewById<TabView>(R.id.tabMessage).count()

    @Test
    fun listsTheServersMessagesAndPagesOn() {
        val list = openTab()
        // There are 21 rows plus the footer, and row 0 is the guide letter, ahead of the server's
        // first message.
        assertEquals(21 + 1, list.adapter!!.itemCount)
        assertEquals("写给新用户的一封信", list.item(0).findViewById<TextView>(R.id.tvTitle).text)
        assertEquals("王者荣耀账号交易", list.item(1).findViewById<TextView>(R.id.tvTitle).text)
        (list.adapter as WrapAdapter).loadMore()
        // Loading more adds one row and ends paging.
        await { list.adapter!!.itemCount == 22 + 1 }
        assertTrue((list.adapter as WrapAdapter).hasMore().not())
        // The fragment keeps its adapter when its view is made again.
        val fragment = home.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().single()
        // Detaching and attaching rebuilds the fragment's view, and the new list gets a
        // WrapAdapter again.
        home.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        home.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertTrue(fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter is WrapAdapter)
    }

    @Test
    fun aTapReadsAndOpensTheScreenOfItsType() {
        val list = openTab()
        // The badge starts at 8.
        await { count() == "8" }
        // Row positions map to the screen each message type opens: chat at 1, the three notice
        // lists at 18 to 20, and the guide at 0.
        val screens = mapOf(1 to ChatActivity::class.java, 18 to AdvisoryActivity::class.java,
            19 to ArbitrationActivity::class.java, 20 to NotificationActivity::class.java, 0 to GuideMessageActivity::class.java)
        for ((position, screen) in screens) {
            list.item(position).performClick()
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        // Opening those messages marks them read: the badge falls from 8 to 5 and row 1 hides its
        // count.
        await { count() == "5" }
        assertEquals(View.GONE, list.item(1).findViewById<TextView>(R.id.tvCount).visibility)
    }

    @Test
    fun deleteReadAllAndDeleteAllChangeTheList() {
        val list = openTab()
        // A long press asks for confirmation, and confirming deletes the row, leaving 20 rows plus
        // the footer.
        list.item(1).performLongClick()
        confirm()
        await { list.adapter!!.itemCount == 21 }
        assertTrue("王者荣耀账号交易" != list.item(1).findViewById<TextView>(R.id.tvTitle).text)

        // The toolbar icons sit in the parent of pagerView. The first icon reads all and empties
        // the badge; the second, once confirmed, deletes all and leaves only the footer.
        val tab = list.rootView.findViewById<View>(R.id.pagerView).parent as View
        tab.findViewById<View>(R.id.ivFirstRight).performClick()
        await { count() == "" }
        tab.findViewById<View>(R.id.ivSecondRight).performClick()
        confirm()
        await { list.adapter!!.itemCount == 1 }
    }

    @Test
    fun eachNotificationListShowsItsTypeAndDeletes() {
        login()
        // Each notice screen shows its own title. A tap opens the browser, and a confirmed long
        // press removes one row.
        for ((screen, title) in listOf(NotificationActivity::class.java to "系统通知", AdvisoryActivity::class.java to "商家咨询",
                ArbitrationActivity::class.java to "售后仲裁")) {
            val activity: Activity = Robolectric.buildActivity(screen).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
            await { (list.adapter?.itemCount ?: 0) > 1 }
            assertEquals(title, activity.findViewById<TextView>(R.id.tvTitle).text)
            val items = list.adapter!!.itemCount
            list.item(0).performClick()
            assertEquals(BrowserActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            list.item(0).performLongClick()
            confirm()
            await { list.adapter!!.itemCount == items - 1 }
        }
    }

    @Test
    fun guideLinksOpenTheBrowser() {
        val guide = Robolectric.buildActivity(GuideMessageActivity::class.java).setup().get()
        // Every guide link opens the browser.
        for (id in listOf(R.id.tvQQ, R.id.tvGuide, R.id.tvGuideBuy, R.id.tvGuideSell, R.id.tvGuideRule)) {
            guide.findViewById<View>(id).performClick()
            assertEquals(BrowserActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun theCacheHoldsTheLastPageOfTheUser() {
        login()
        // Fetching page 0 fills the cache; the private messageDao is then read by reflection.
        Repo.messageList(0).result()
        val dao = Repo::class.java.getDeclaredField("messageDao").apply { isAccessible = true }.get(Repo) as MessageDao
        var json = ""
        // The query runs on its own thread, which is joined before the json is read.
        Thread { json = dao.queryMessage(10001, 0)!!.json }.apply { start(); join() }
        // The cache holds the server's page but not the guide letter, so the guide entry is not
        // part of what is stored.
        assertTrue(json.contains("王者荣耀账号交易"))
        assertTrue(!json.contains("写给新用户"))
    }
}
