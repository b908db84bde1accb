/*
 * Walks a first launch through SplashActivity: the policy dialog, the guide pager, the home
 * screen, each tab, the message list and a chat. It uses native graphics so that show can write
 * real screenshots. Clicks, idleMainLooper and await move the flow between screens, and each next
 * activity is built from the intent the previous one started. A second test checks that refusing
 * the policy ends the splash without starting anything.
 */
package com.bralavia.jiaoyihu.app

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import com.bralavia.jiaoyihu.app.pagers.home.HomeActivity
import com.bralavia.jiaoyihu.app.pagers.message.ChatActivity
import com.bralavia.jiaoyihu.app.ui.view.PagerView
import com.bralavia.jiaoyihu.app.pagers.splash.SplashActivity
import com.bralavia.jiaoyihu.app.repo.store.SidStore
import com.bralavia.jiaoyihu.app.ui.TabLayout
import com.bralavia.jiaoyihu.app.ui.view.MyViewPager
import com.bralavia.jiaoyihu.app.utils.SP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.bralavia.jiaoyihu.app.backend.AppRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command: a first-time user opens the app, agrees to the policy, pages through the
 * guide, reaches the home screen and visits each tab.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest : AppTest() {

    @Test
    fun disagreeingLeavesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).findViewById<TextView>(R.id.tvDisagree).performClick()
        // The click's effects are posted to the main looper, so the looper is drained before
        // checking.
        ShadowLooper.idleMainLooper()
        assertTrue(splash.isFinishing)
        // The agreement flag stays at 0 after a refusal; agreeing sets it to 1, as the next test
        // checks.
        assertEquals(0, SP.read("IS_AGREE_POLICY", 0))
        assertEquals(null, org.robolectric.Shadows.shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun startToHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val policy = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        show("1-policy", policy)
        policy.findViewById<TextView>(R.id.tvAgree).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, SP.read("IS_AGREE_POLICY", 0))

        val pager = splash.findViewById<ViewPager>(R.id.viewPager)
        show("2-guide", splash)
        // Page 2 is treated as the last guide page, which holds the enter button.
        pager.currentItem = 2
        show("3-guide-last", splash)
        splash.findViewById<Button>(R.id.btEnter).performClick()
        await { splash.isFinishing }
        // Entering the app must leave a non-empty sid stored before home opens.
        assertTrue(SidStore.getInstance().sid().isNotEmpty())

        val home = splash.nextActivity(HomeActivity::class.java)
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.dismiss()
        show("4-home", home)
        // Signs in by setting the identity directly rather than going through a login screen.
        login()
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        for ((index, name) in listOf("sell", "message", "profile").withIndex()) {
            // Tab children are offset by one, so list index 0 clicks the second tab and the pager
            // moves to page 1.
            tabs.getChildAt(index + 1).performClick()
            assertEquals(index + 1, home.findViewById<MyViewPager>(R.id.viewPager).currentItem)
            show("${5 + index}-$name", home)
        }

        // Signed in, the user pulls the message tab down to refresh it and opens the first trade chat.
        tabs.getChildAt(2).performClick()
        val messages = home.findViewById<PagerView>(R.id.pagerView)
        messages.refresh()
        val list = messages.findViewById<RecyclerView>(R.id.recyclerView)
        // The test waits for more than one item because position 1 is opened next.
        await { (list.adapter?.itemCount ?: 0) > 1 }
        show("8-messages", home)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val chat = home.nextActivity(ChatActivity::class.java)
        await { chat.findViewById<RecyclerView>(R.id.recyclerView).adapter != null }
        show("9-chat", chat)
    }
}
