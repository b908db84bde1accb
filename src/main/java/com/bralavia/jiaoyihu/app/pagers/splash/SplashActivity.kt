/*
 * Runs the first start as three guarded steps whose flags SP keeps across launches. The policy
 * flag gates everything, IS_GUIDE_SHOWN decides whether the guide pager is built, and enter ends
 * in openHome whether initApp succeeds or fails.
 */
package com.bralavia.jiaoyihu.app.pagers.splash

import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.base.BaseActivity
import com.bralavia.jiaoyihu.app.pagers.home.HomeActivity
import com.bralavia.jiaoyihu.app.repo.Repo
import com.bralavia.jiaoyihu.app.repo.store.SidStore
import com.bralavia.jiaoyihu.app.ui.adapter.SplashAdapter
import com.bralavia.jiaoyihu.app.ui.view.PagerIndicator
import com.bralavia.jiaoyihu.app.utils.SP
import com.bralavia.jiaoyihu.app.utils.extension.visible
import com.bralavia.jiaoyihu.app.utils.showPolicyTips

/**
 * 启动页: the policy until it is agreed, the guide pages on the first start, then initApp, whose sid
 * is saved, and the home screen.
 */
class SplashActivity : BaseActivity() {

    /**
     * A page listener whose callbacks do nothing; override the ones needed.
     */
    open class DefaultPageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {}
        override fun onPageScrollStateChanged(state: Int) {}
    }

    companion object {
        const val IS_GUIDE_SHOWN = "IS_GUIDE_SHOWN"
        private val GUIDE_IMAGES = listOf(R.drawable.ic_guide_1, R.drawable.ic_guide_2, R.drawable.ic_guide_3)
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView() {
        // Any stored value other than 0 counts as agreed.
        if (SP.read("IS_AGREE_POLICY", 0) == 0) {
            showPolicyTips(this) {
                // The agree button saves the flag before the dialog's dismiss listener runs.
                if (SP.read("IS_AGREE_POLICY", 0) == 0) finish() else showGuide()
            }
        } else {
            showGuide()
        }
    }

    private fun showGuide() {
        // Once the guide has been finished, later starts go straight to initApp.
        if (SP.read(IS_GUIDE_SHOWN, false)) {
            enter()
            return
        }
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        val btEnter = findViewById<Button>(R.id.btEnter)
        viewPager.adapter = SplashAdapter(GUIDE_IMAGES)
        findViewById<PagerIndicator>(R.id.indicator).setupViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : DefaultPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // btEnter appears on the last of the three pages (index 2), and nothing here hides
                // it again if the user swipes back.
                if (position == GUIDE_IMAGES.lastIndex) btEnter.visible()
            }
        })
        btEnter.setOnClickListener {
            // The flag is saved before enter, so the guide does not come back even if initApp then
            // fails.
            SP.save(IS_GUIDE_SHOWN, true)
            enter()
        }
    }

    private fun enter() {
        Repo.initApp(hashMapOf("deviceId" to SP.read("DEVICE_ID", ""))).subscribe({
            // Later requests and WebViewFragment's sid cookie read the sid from SidStore.
            SidStore.getInstance().saveSid(it.data.sid)
            openHome()
        }, {
            // A failed initApp still opens home, with whatever sid SidStore already held.
            openHome()
        })
    }

    private fun openHome() {
        HomeActivity.actionStart(this)
        // Finishing removes the splash from the back stack, so back from home does not return
        // here.
        finish()
    }
}
