/*
 * Starts the process-wide services and holds the signed-in identity. onCreate stores the
 * Application for global access, initializes the basic library and AppManager, then sets up
 * logging, analytics and push, in that order. The companion keeps token and uid in SP through the
 * Saver delegate, so both survive restarts and can be read from anywhere, while only
 * updateIdentity can change them. A non-empty token counts as signed in. A changed token triggers
 * a count query when the user is signed in, and notifies SyncManager.
 */
package com.bralavia.jiaoyihu.app

import android.app.Application
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.tencent.android.tpush.XGPushManager
import com.bralavia.jiaoyihu.app.manager.AppManager
import com.bralavia.jiaoyihu.app.manager.SyncManager
import com.bralavia.jiaoyihu.app.utils.Apk
import com.bralavia.jiaoyihu.app.utils.SP
import com.bralavia.jiaoyihu.app.utils.application
import com.bralavia.jiaoyihu.app.utils.initPush
import com.bralavia.jiaoyihu.app.utils.initUMeng
import com.norleno.basic.lib.BasicLibCore
import com.norleno.basic.lib.utils.global.func.logE
import kotlin.reflect.KProperty

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs before the other initializers so the global application is already set when they
        // run.
        initSelf(this)
        initLogger()
        initUMeng()
        initPush()
    }

    private fun initLogger() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(false)
            .methodCount(2)
            .tag("tag_jiaoyihu")
            .build()
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
    }

    /**
     * Property delegate that stores a String in SP under a fixed key; a missing value reads as "".
     * Every read and write is logged, without the value.
     */
    class Saver(private val key: String) {

        operator fun getValue(any: Any, property: KProperty<*>): String {
            logE("get key $key $any")
            return SP.read(key, "")
        }

        operator fun setValue(any: Any, property: KProperty<*>, value: String) {
            logE("save key $key $any")
            SP.save(key, value)
        }
    }

    companion object {

        private const val TOKEN = "token"
        private const val UID = "uid"

        var token: String by Saver(TOKEN)
            private set
        var uid: String by Saver(UID)
            private set


        fun isLogin(): Boolean {
            return token.isNotEmpty()
        }

        fun initSelf(app: Application) {
            application = app
            BasicLibCore.initialize(app)
            AppManager.init()
        }

        fun updateIdentity(newToken: String, newUid: String) {
            // The push account is bound to the uid on every call, even when the token is
            // unchanged. An empty uid resets AppManager's count instead.
            if (newUid.isNotEmpty()) {
                XGPushManager.clearAndAppendAccount(application, newUid)
            }else {
                AppManager.resetCount()
            }
            // With the same token nothing else happens: uid is not stored and no sync runs. For
            // example, a repeat call with the same token but a new uid leaves the stored uid as it
            // was.
            if (token != newToken) {
                token = newToken
                uid = newUid
                if (isLogin()) {
                    AppManager.queryCount()
                }
                SyncManager.onTokenChanged()
            }
        }

        fun channelId() : String {
            val channel = SP.read("JYH_APP_CHANNEL", "")
            // A channel stored in SP takes priority, and an empty value falls back to the channel
            // read from the APK.
            return channel.ifEmpty { Apk.channelId() }
        }

    }
}
