/*
 * Shows the Environment names in a single-choice list, with the active env checked. A tap hands
 * the position to DevTools.switchEnvironment.
 */
package com.bralavia.jiaoyihu.app.pagers.env

import android.app.Activity
import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.ListView
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.base.BaseActivity
import com.bralavia.jiaoyihu.app.constant.Environment
import com.bralavia.jiaoyihu.app.constant.env
import com.bralavia.jiaoyihu.app.tools.DevTools

/**
 * 环境切换: lists the environments with the current one checked; a choice switches to it.
 */
class EnvActivity : BaseActivity() {

    companion object {
        fun actionStart(activity: Activity) {
            activity.startActivity(Intent(activity, EnvActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_env

    override fun initView() {
        findViewById<ListView>(R.id.lvEnv).apply {
            choiceMode = ListView.CHOICE_MODE_SINGLE
            // Built from Environment.values(), so each row's position equals the environment's
            // ordinal.
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, Environment.values().map { it.name })
            // Because positions follow ordinals, env.ordinal checks the active row; for example,
            // TEST is row 1.
            setItemChecked(env.ordinal, true)
            // The position is passed as is, so it relies on the list keeping declaration order.
            setOnItemClickListener { _, _, position, _ -> DevTools.switchEnvironment(position) }
        }
    }
}
