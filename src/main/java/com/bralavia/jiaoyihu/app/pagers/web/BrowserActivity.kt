package com.bralavia.jiaoyihu.app.pagers.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.base.BaseActivity

/**
 * Shows one web page with the title bar's back button and menu; back steps back in the page
 * history before it closes the screen.
 */
class BrowserActivity : BaseActivity() {

    companion object {
        private const val EXTRA_URL = "url"

        /**
         * A null context or url opens nothing.
         */
        fun actionStart(context: Context?, url: String?) {
            context ?: return
            url ?: return
            context.startActivity(Intent(context, BrowserActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    private lateinit var fragment: WebViewFragment

    override fun getLayoutId(): Int = R.layout.activity_weex

    override fun initView() {
        fragment = WebViewFragment.newInstance(intent.getStringExtra(EXTRA_URL) ?: "", back = true)
        supportFragmentManager.beginTransaction().replace(R.id.rl_root, fragment).commitNow()
    }

    override fun onBackPressed() {
        if (!fragment.onBackPressed()) super.onBackPressed()
    }
}
