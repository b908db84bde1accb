/*
 * Hosts four pages in a pager that TabLayout drives. In order these are the web home, publish,
 * message list and web profile pages. On start the view model checks for an update and for
 * unfinished orders, and checks unread messages when logged in. Observed results open the update
 * dialog or set the message tab's badge. EventBus events from elsewhere re-query, set or clear
 * that badge, and a tab index in the launch or new intent picks the page.
 */
package com.bralavia.jiaoyihu.app.pagers.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.bralavia.jiaoyihu.app.App
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.base.BaseFragment
import com.bralavia.jiaoyihu.app.base.BaseViewModelActivity
import com.bralavia.jiaoyihu.app.bean.event.QueryCountEvent
import com.bralavia.jiaoyihu.app.bean.event.ResetCountEvent
import com.bralavia.jiaoyihu.app.bean.event.SetCountEvent
import com.bralavia.jiaoyihu.app.constant.env
import com.bralavia.jiaoyihu.app.manager.SyncManager
import com.bralavia.jiaoyihu.app.pagers.message.MessageFragment
import com.bralavia.jiaoyihu.app.pagers.publish.PublishFragment
import com.bralavia.jiaoyihu.app.pagers.receive.ReceiveFragment
import com.bralavia.jiaoyihu.app.tools.DevTools
import com.bralavia.jiaoyihu.app.ui.TabLayout
import com.bralavia.jiaoyihu.app.ui.TabView
import com.bralavia.jiaoyihu.app.ui.UpdateDialog
import com.bralavia.jiaoyihu.app.ui.view.MyViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主界面: the home, sell, message and profile tabs, in TabLayout's tag order.
 */
class HomeActivity : BaseViewModelActivity<HomeViewModel>() {

    companion object {
        private const val EXTRA_INDEX = "index"

        /**
         * Opens HomeActivity or brings it back, and selects tab index when it is 0..3.
         */
        fun actionStart(context: Context, index: Int = -1) {
            // CLEAR_TOP with SINGLE_TOP reuses a running HomeActivity through onNewIntent instead
            // of stacking a new one.
            context.startActivity(Intent(context, HomeActivity::class.java).apply {
                putExtra(EXTRA_INDEX, index)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // A context that is not an Activity has no task to start into, so Android requires
                // NEW_TASK there.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    /**
     * Built when the activity is constructed, in tab order, so a tab index is also an index into
     * this list. The URLs come from the current env.
     */
    private val fragments: List<Fragment> = listOf(
        HomeFragment.newInstance(env.homeUrl),
        PublishFragment.newInstance(env.publishUrl),
        MessageFragment.newInstance(),
        ReceiveFragment.newInstance(env.receiveUrl)
    )

    override fun getLayoutId(): Int = R.layout.activity_home

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun initView() {
        val viewPager = findViewById<MyViewPager>(R.id.viewPager)
        // A limit equal to the page count keeps all four pages attached, so switching tabs does
        // not rebuild them.
        viewPager.offscreenPageLimit = fragments.size
        // Only the visible page is resumed; the others stay attached but not resumed.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getCount(): Int = fragments.size
        }
        findViewById<TabLayout>(R.id.tabLayout).setOnTabSelectedListener { viewPager.currentItem = it }
        // Applies the index from the starting intent; the default of -1 leaves the tab as it is.
        switchTab(intent.getIntExtra(EXTRA_INDEX, -1))
        DevTools.showFloatView(this)
    }

    override fun initEvent() {
        // Registered here and unregistered in onDestroy, so the @Subscribe methods receive events
        // only while the activity exists.
        EventBus.getDefault().register(this)
        viewModel.updateLiveData.observe(this) { bean ->
            bean?.let { UpdateDialog(this, it, "jiaoyihu_${it.versionName}.apk").show() }
        }
        viewModel.unreadLiveData.observe(this) { messageTab().setCount(it.toString()) }
    }

    override fun initData() {
        viewModel.checkUpdate()
        viewModel.unfinishedOrder()
        // A logged-out user gets no unread query at start, though QueryCountEvent still triggers
        // one later.
        if (App.isLogin()) viewModel.queryUnreadMsg()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Reads the index from the new intent, which is passed in here and not stored as the
        // activity's intent.
        switchTab(intent.getIntExtra(EXTRA_INDEX, -1))
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Selects tab index; an index outside 0..3 changes nothing.
     */
    fun switchTab(index: Int) {
        findViewById<TabLayout>(R.id.tabLayout).selectTab(index)
    }

    /**
     * Makes the page of tab index load again.
     */
    fun refreshTab(index: Int) {
        // getOrNull turns an index outside 0..3 into nothing. A page that is neither a
        // BaseFragment nor an H5Callback is also left alone.
        when (val fragment = fragments.getOrNull(index)) {
            is BaseFragment -> fragment.onRefresh()
            is SyncManager.H5Callback -> fragment.onRefresh()
        }
    }

    private fun messageTab(): TabView = findViewById(R.id.tabMessage)

    /**
     * MAIN delivery keeps the view-model call and the badge updates on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryCount(event: QueryCountEvent) {
        viewModel.queryUnreadMsg()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetCount(event: SetCountEvent) {
        messageTab().setCount(event.count)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResetCount(event: ResetCountEvent) {
        // An empty count string clears the badge.
        messageTab().setCount("")
    }
}
