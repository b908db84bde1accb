/*
 * Hosts one GuideMessageFragment. Every onCreate commits a replace that puts a new fragment into
 * rl_root. actionStart launches the screen from a Context and does nothing if that context is
 * null.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.base.BaseActivity

/**
 *  指引页面
 */
class GuideMessageActivity : BaseActivity() {

    companion object {
        fun actionStart(context: Context?) {
            context?.startActivity(Intent(context, GuideMessageActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weex)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.rl_root, GuideMessageFragment.newInstance())
            .commit()
    }

    override fun getLayoutId(): Int = R.layout.activity_guide_message
}
