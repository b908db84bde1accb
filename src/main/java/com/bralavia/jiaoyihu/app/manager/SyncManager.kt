/*
 * Keeps WebView cookies for env.webDomain in step with the session. onTokenChanged clears all
 * cookies, writes sid, and adds token only when logged in. It then asks each registered H5Callback
 * to refresh its page.
 */
package com.bralavia.jiaoyihu.app.manager

import android.webkit.CookieManager
import com.bralavia.jiaoyihu.app.App
import com.bralavia.jiaoyihu.app.constant.env
import com.bralavia.jiaoyihu.app.repo.store.SidStore
import com.norleno.basic.lib.utils.global.func.logE

object SyncManager {

    interface H5Callback {
        fun onRefresh()
    }

    /**
     * Callbacks are held until removed. The same callback added twice is called twice.
     */
    private val h5Callbacks = ArrayList<H5Callback>()

    fun addH5Callback(callback: H5Callback) {
        h5Callbacks.add(callback)
    }

    fun removeH5Callback(callback: H5Callback) {
        h5Callbacks.remove(callback)
    }

    fun onTokenChanged() {
        val cookieManager = CookieManager.getInstance()
        // Clearing every cookie, not only this domain's, ensures a logged-out state leaves no
        // token behind. sid is set again right after.
        cookieManager.removeAllCookie()
        cookieManager.setCookie(env.webDomain, "sid=" + SidStore.getInstance().sid())
        if (App.isLogin()) {
            logE("Cookie add token")
            cookieManager.setCookie(env.webDomain, "token=" + App.token)
        } else {
            logE("Cookie remove token")
        }
        // Callbacks run in the order they were registered.
        h5Callbacks.map {
            it.onRefresh()
        }
    }
}
