/*
 * Opens the page that a tapped push notification points at. The PushBean arrives in one of two
 * ways: serialized in the intent under PARAMS_KEY, where putPushBean writes it, or through
 * onSysNoticeOpened, which rebuilds it from the title, content and params map. Both paths end in
 * handleNotification, which makes sure a HomeActivity exists, opens the bean's url in
 * BrowserActivity and then finishes this activity.
 */
package com.bralavia.jiaoyihu.app.pagers.notification

import android.content.Intent
import android.os.Bundle
import com.alibaba.sdk.android.push.AndroidPopupActivity
import com.bralavia.jiaoyihu.app.bean.PushBean
import com.bralavia.jiaoyihu.app.manager.AppManager
import com.bralavia.jiaoyihu.app.pagers.home.HomeActivity
import com.bralavia.jiaoyihu.app.pagers.web.BrowserActivity
import com.bralavia.jiaoyihu.app.push.PushIntentService

class NotificationActivity : AndroidPopupActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pushBean = getPushBean(intent)
        // Only a bean found in the intent is handled here; without one this call does nothing.
        pushBean?.let(::handleNotification)
    }

    override fun onSysNoticeOpened(title: String, content: String, params: Map<String, String>) {
        val bean = PushIntentService.parsePushBean(title, content, params)
        handleNotification(bean)
    }

    private fun handleNotification(bean: PushBean) {

        // home 主界面是否存在

        AppManager.activities()
            .filterIsInstance<HomeActivity>()
            .firstOrNull()
            .let {
                // HomeActivity is started only when none is already in the stack. It gets the message
                // tab (2) for IM messages and 0 otherwise.
                if (it == null)
                    HomeActivity.actionStart(this, if (bean.isIMMessage()) 2 else 0)
            }


        // Home is started before the browser, so it sits beneath the browser page. finish then
        // removes this activity, so leaving the page returns to home.
        BrowserActivity.actionStart(this, bean.url)
        finish()
    }

    companion object {

        private const val PARAMS_KEY = "params"

        fun putPushBean(bean: PushBean, intent: Intent) {
            intent.putExtra(PARAMS_KEY, bean)
        }

        /**
         * The cast yields null when the extra is missing, because the target type is nullable.
         */
        fun getPushBean(intent: Intent): PushBean? =
            intent.getSerializableExtra(PARAMS_KEY) as PushBean?
    }
}
