/*
 * Debug-only switcher for the app's Environment, which keeps the chosen enum ordinal in SP.
 * Release builds always use BuildConfig.ENVIRONMENT, while debug builds prefer a saved ordinal.
 * switchEnvironment saves a new ordinal and exits the app so that initEnvironment reads it on the
 * next launch. The dialog methods show the current environment and open EnvActivity.
 */
package com.bralavia.jiaoyihu.app.tools

import android.app.Activity

import androidx.appcompat.app.AlertDialog

import com.bralavia.jiaoyihu.app.BuildConfig
import com.bralavia.jiaoyihu.app.constant.Environment
import com.bralavia.jiaoyihu.app.constant.env
import com.bralavia.jiaoyihu.app.manager.AppManager
import com.bralavia.jiaoyihu.app.pagers.env.EnvActivity
import com.bralavia.jiaoyihu.app.utils.SP

/**
 * 该类不会 对 release版本进行任何操作.
 *
 * 开发者工具类. 例如修改一些环境参数之类的, 方便开发调试.
 */
object DevTools {

    private val debug = BuildConfig.DEBUG

    private var dialog: AlertDialog? = null

    const val ENV = "env"

    /**
     * 初始化环境参数.
     *
     * 读取 sp 来存储开发版本的环境 Id. 非开发环境版本不会操作.
     */
    fun initEnvironment(): Environment {
        if (!debug) {
            return Environment.values()[BuildConfig.ENVIRONMENT]
        }
        // -1 marks no saved choice and falls back to the build default; switchEnvironment
        // range-checks a value before writing it.
        val id = SP.read(ENV, -1)
        return if (id < 0) {
            Environment.values()[BuildConfig.ENVIRONMENT]
        } else {
            Environment.values()[id]
        }
    }

    fun switchEnvironment(ordinal: Int) {
        if (!debug) return
        val envs = Environment.values()
        if(ordinal in envs.indices) {
            // Saved synchronously so the value is written before exitApp runs; out-of-range
            // ordinals are ignored and the app keeps running.
            SP.saveSync(ENV, ordinal)
            AppManager.exitApp()
        }
    }

    /**
     * 展示 开发环境 信息.
     */
    fun showFloatView(activity: Activity) {
        if (!debug) return
        dialog = AlertDialog.Builder(activity).setMessage("当前环境$env，是否需要切换环境?")
            .setNegativeButton("取消") { dialog, _ ->
                dialog.cancel()
            }
            .setPositiveButton("确认") { dialog, _ ->
                EnvActivity.actionStart(activity)
                dialog.cancel()
            }.create()
        // The field keeps the dialog so that hideFloatView can dismiss it later.
        dialog!!.show()
    }

    /**
     * 隐藏 开发环境 信息.
     */
    fun hideFloatView() {
        dialog?.dismiss()
    }
}
