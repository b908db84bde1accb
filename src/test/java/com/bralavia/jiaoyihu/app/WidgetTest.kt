/*
 * Robolectric tests of the app's own widgets. Each test builds a widget on a plain
 * AppCompatActivity, drives it with clicks, selection calls or scroll states, and reads the result
 * from listeners, view state and Robolectric shadows (popup windows, started intents, toasts, the
 * clipboard). The activity is lazy, so each test gets a fresh one at first use. Tests that need a
 * window or a layout pass first set the widget as the activity's content view.
 */
package com.bralavia.jiaoyihu.app

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bralavia.jiaoyihu.app.backend.AppRunner
import com.bralavia.jiaoyihu.app.lifecycle.AppLifecycle
import com.bralavia.jiaoyihu.app.pagers.home.HomeActivity
import com.bralavia.jiaoyihu.app.ui.ConfirmDialog
import com.bralavia.jiaoyihu.app.ui.CopyPopupWindow
import com.bralavia.jiaoyihu.app.ui.ErrorLayout
import com.bralavia.jiaoyihu.app.ui.ErrorView
import com.bralavia.jiaoyihu.app.ui.TabLayout
import com.bralavia.jiaoyihu.app.ui.TabOverlayView
import com.bralavia.jiaoyihu.app.ui.TabView
import com.bralavia.jiaoyihu.app.ui.WaitToast
import com.bralavia.jiaoyihu.app.ui.adapter.SplashAdapter
import com.bralavia.jiaoyihu.app.ui.recycler.ScrollListener
import com.bralavia.jiaoyihu.app.ui.recycler.WrapAdapter
import com.bralavia.jiaoyihu.app.ui.view.PagerIndicator
import com.bralavia.jiaoyihu.app.ui.view.TitleView
import com.bralavia.jiaoyihu.app.utils.application
import com.bralavia.jiaoyihu.app.utils.extension.res2Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The widgets whose rules the screens rest on. */
@RunWith(AppRunner::class)
class WidgetTest : AppTest() {

    /**
     * setup() takes the activity through create, start, resume and visible, so widgets set as its
     * content can be laid out and shown.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    @Test
    fun tabsCheckOneAtATime() {
        val tabs = TabLayout(activity)
        val selected = ArrayList<Int>()
        tabs.setOnTabSelectedListener { selected.add(it) }
        // None of these three calls reaches the listener: 4 and -1 lie outside the four tabs, 0 to
        // 3, checked below, and tab 0 brings no callback either.
        tabs.selectTab(0)
        tabs.selectTab(4)
        tabs.selectTab(-1)
        assertEquals(emptyList<Int>(), selected)
        // A click and selectTab both notify, in call order, and afterwards only the last tab
        // chosen stays checked.
        tabs.getChildAt(2).performClick()
        tabs.selectTab(3)
        assertEquals(listOf(2, 3), selected)
        assertEquals(listOf(false, false, false, true), (0..3).map { (tabs.getChildAt(it) as TabView).checked })
        val overlay = TabOverlayView(activity).apply { initialize(R.drawable.ic_b_home, R.string.home) }
        // The label's colour follows the checked state: color_FD802C when checked, color_999DA2
        // when not.
        overlay.checked(true)
        assertEquals(R.color.color_FD802C.res2Color(), overlay.findViewById<TextView>(R.id.tvTips).currentTextColor)
        overlay.checked(false)
        assertEquals(R.color.color_999DA2.res2Color(), overlay.findViewById<TextView>(R.id.tvTips).currentTextColor)
    }

    @Test
    fun theTitleMenuReturnsHomeWithTheItemsTab() {
        val title = TitleView(activity)
        activity.setContentView(title)
        title.enableBackHome()
        // The second right-hand image opens the popup menu. The application's shadow records it as
        // the latest popup window.
        title.rightSecondImageView().performClick()
        val menu = shadowOf(application).latestPopupWindow
        assertTrue(menu.isShowing)
        // Picking an item closes the menu and opens HomeActivity with the tab index in "index".
        // The default of -1 makes a missing extra fail the check.
        menu.contentView.findViewById<View>(R.id.mvMessage).performClick()
        assertFalse(menu.isShowing)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("index", -1))
    }

    @Test
    fun dialogsAndPopups() {
        var confirmed = 0
        // The title text comes from the dialog itself, since the test sets none.
        val dialog = ConfirmDialog(activity).apply { setOnConfirmListener { confirmed++ } }
        dialog.show()
        assertEquals("确定删除消息吗？", dialog.findViewById<TextView>(R.id.tvTitle).text)
        // Confirm calls the listener once and dismisses the dialog.
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(1, confirmed)
        assertFalse(dialog.isShowing)
        dialog.show()
        // Back dismisses the dialog without confirming, so the count stays at 1.
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
        assertEquals(1, confirmed)

        val anchor = TextView(activity).apply { text = "订单号 5000" }
        activity.setContentView(anchor)
        // The popup copies the text it was built with, not the anchor's text, and closes after
        // copying.
        val popup = CopyPopupWindow("订单号 5000")
        popup.show(anchor)
        popup.contentView.findViewById<Button>(R.id.btCopy).performClick()
        val clipboard = application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("订单号 5000", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertFalse(popup.isShowing)
    }

    @Test
    fun loadMoreAtTheLastItem() {
        var asked = 0
        // WrapAdapter wraps an inner adapter of three plain items and asks its listener for more
        // when the list comes to rest at its last item.
        val adapter = WrapAdapter(object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(10, 10) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 3
        }).apply { setOnLoadMoreAndRetryListener { asked++ } }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        // Lets the pending layout run so the items exist before scroll states are sent.
        ShadowLooper.idleMainLooper()
        // A new listener on each call shows that the decision rests on the list and its adapter,
        // not on state kept in the listener. A drag asks for nothing.
        ScrollListener().onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING)
        assertEquals(0, asked)
        ScrollListener().onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE)
        assertEquals(1, asked)
        // With hasMore(false), coming to rest at the last item no longer asks.
        adapter.hasMore(false)
        ScrollListener().onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE)
        assertEquals(1, asked)
    }

    @Test
    fun oneDotIsSelected() {
        // Three pages, so the indicator holds three dots.
        val pager = ViewPager(activity).apply { adapter = SplashAdapter(listOf(R.drawable.ic_guide_1, R.drawable.ic_guide_2, R.drawable.ic_guide_3)) }
        val indicator = PagerIndicator(activity)
        activity.setContentView(pager)
        indicator.setupViewPager(pager)
        // A dot counts as selected when its background was made from shape_indicator_select.
        fun selected() = (0 until indicator.childCount).filter {
            shadowOf(indicator.getChildAt(it).background).createdFromResId == R.drawable.shape_indicator_select
        }
        assertEquals(listOf(0), selected())
        pager.currentItem = 2
        // Setting the pager's page moves the selection, so exactly one dot is selected at a time.
        assertEquals(listOf(2), selected())
    }

    @Test
    fun smallWidgetsWork() {
        // With setLoginState(true), the login button is hidden while the error text still shows.
        val error = ErrorLayout(activity).apply { setErrortv("请先登录"); setLoginState(true) }
        assertEquals("请先登录", error.findViewById<TextView>(R.id.id_tv_error).text)
        assertEquals(View.GONE, error.findViewById<View>(R.id.id_btn_login).visibility)
        // The warning kind shows the icon and hides the progress bar.
        WaitToast.show(activity, "失败", WaitToast.WAIT_TOAST_WARNING)
        val toast = ShadowToast.getLatestToast().view!!
        assertEquals(View.VISIBLE, toast.findViewById<View>(R.id.waiting_icon).visibility)
        assertEquals(View.GONE, toast.findViewById<View>(R.id.id_progressbar).visibility)
        val seen = ArrayList<String>()
        val life = AppLifecycle(object : AppLifecycle.AppLifecycleCallBack {
            override fun onForeground() { seen.add("fore") }
            override fun onBackGround() { seen.add("back") }
        })
        // AppLifecycle passes each call straight to its callback, in order. Clicking an ErrorView
        // then calls its refresh listener.
        life.onForeground()
        life.onBackGround()
        ErrorView(activity).apply { setOnRefreshListener { seen.add("refresh") } }.performClick()
        assertEquals(listOf("fore", "back", "refresh"), seen)
    }
}
