/*
 * Sets up the app process for a Tinker-style application delegate and keeps the signed-in
 * identity. When the base context is attached, it installs hot-patching, which is before onCreate
 * runs. onCreate then registers the application and lifecycle manager first, followed by crash
 * reporting, logging, analytics, push and the X5 web core. The companion's token and uid are never
 * cached in fields: each access goes through Saver to SP, so the values survive restarts, and only
 * updateIdentity can write them.
 */
package com.bralavia.jiaoyihu.app

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.annotation.Keep
import com.bun.miitmdid.core.JLibrary
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.interfaces.BetaPatchListener
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.tencent.tinker.entry.DefaultApplicationLike
import com.bralavia.jiaoyihu.app.manager.AppManager
import com.bralavia.jiaoyihu.app.manager.SyncManager
import com.bralavia.jiaoyihu.app.utils.Apk
import com.bralavia.jiaoyihu.app.utils.Device
import com.bralavia.jiaoyihu.app.utils.SP
import com.bralavia.jiaoyihu.app.utils.application
import com.bralavia.jiaoyihu.app.utils.initUMeng
import com.bralavia.jiaoyihu.app.utils.setApplication
import com.norleno.basic.lib.utils.global.func.logE
import java.util.HashMap
import kotlin.reflect.KProperty

/**
 * 描述：项目中所有自定义初始化都在这里
 */
@Keep
class AppLike(
    base: Application?,
    tinkerFlags: Int,
    tinkerLoadVerifyFlag: Boolean,
    applicationStartElapsedTime: Long,
    applicationStartMillisTime: Long,
    tinkerResultIntent: Intent?,
) : DefaultApplicationLike(
    base,
    tinkerFlags,
    tinkerLoadVerifyFlag,
    applicationStartElapsedTime,
    applicationStartMillisTime,
    tinkerResultIntent
) {

    /**
     * The setters are private, so updateIdentity is the only path that changes the stored token
     * and uid.
     */
    companion object {
        private const val TOKEN = "token"
        private const val UID = "uid"

        var token by Saver(TOKEN)
            private set

        var uid by Saver(UID)
            private set

        /**
         * When no token has been saved, the read defaults to an empty string, so logged-in means a
         * non-empty token is stored.
         */
        val isLogin
            get() = token.isNotEmpty()

        fun initSelf(app: Application) {
            setApplication(app)  //初始化 application
            AppManager.init()    //应用生命周期管理初始化
        }

        /**
         * Any non-empty uid rebinds the push account, even if the token is unchanged; an empty uid
         * only resets the count. The token and uid are written only when the token differs, so the
         * same token with a new uid leaves the stored uid as it was. SyncManager hears about every
         * token change, including a change to empty, but queryCount runs only when the new token
         * is non-empty.
         */
        fun updateIdentity(newToken: String, newUid: String) {

            if (newUid.isNotEmpty()) {  //切换推送，新账号
                XGPushManager.clearAndAppendAccount(application, newUid)
            } else { //不改变当前推送，更新状态
                AppManager.resetCount()
            }

            if (token != newToken) {
                token = newToken
                uid = newUid
                if (isLogin) {
                    AppManager.queryCount()
                }
                SyncManager.onTokenChanged()
            }
        }

        /**
         * A channel saved in SP takes priority; only an empty value falls back to the channel
         * parsed from the installed package.
         */
        fun channelId() = SP.read("JYH_APP_CHANNEL", "").let {
            if (it.isEmpty()) Apk.channelId()  //解析多渠道包
            else it
        }

        /** 由 uid 计算发送者 id（131 进制滚动哈希，允许溢出） */
        fun senderId(): String {
            // Each character's code is folded in, starting from 0. For uid "ab" the result is
            // 97*131+98 = 12805. An empty uid gives "0", and a long uid can wrap past Long's range
            // and print a negative number.
            val length = uid.length
            var num = 0L
            for (i in 0 until length) {
                num = num * 131L + uid[i].toLong()
            }
            return num.toString()
        }
    }


    /**
     * Tinker is installed here, before onCreate, so that patches are handled at this early stage
     * of startup.
     */
    override fun onBaseContextAttached(base: Context?) {
        super.onBaseContextAttached(base)
        JLibrary.InitEntry(application)
        initTinker()
    }

    override fun onCreate() {
        super.onCreate()
        initSelf(application)
        initBugly()
        initLogger()
        initUMeng()
        initPush()
        initX5()
    }

    private fun initTinker() {
        // 设置是否开启热更新能力
        Beta.enableHotfix = true
        // 设置是否自动下载补丁
        Beta.canAutoDownloadPatch = true
        // 设置是否自动合成补丁
        Beta.canAutoPatch = true
        // Only apply success and apply failure give visible feedback through a toast. Download,
        // receive and rollback events are ignored.
        Beta.betaPatchListener = object : BetaPatchListener {
            override fun onApplySuccess(msg: String) {
                Toast.makeText(application, "补丁应用成功$msg", Toast.LENGTH_SHORT).show()
            }

            override fun onApplyFailure(msg: String) {
                Toast.makeText(application, "补丁应用失败$msg", Toast.LENGTH_SHORT).show()
            }

            override fun onDownloadFailure(msg: String?) = Unit

            override fun onDownloadReceived(savedLength: Long, totalLength: Long) = Unit

            override fun onDownloadSuccess(msg: String?) = Unit

            override fun onPatchReceived(patchFile: String?)  = Unit

            override fun onPatchRollback() = Unit
        }
        // 安装tinker
        Beta.installTinker(this)
    }

    /**
     * Bugly
     */
    private fun initBugly() {
        /*** 获取当前进程名  */
        val processName = Device.processName()
        // Only the process whose name equals the package name uploads reports; other processes of
        // the app do not.
        val strategy = CrashReport.UserStrategy(application)
        /*** 设置是否为上报进程  */
        strategy.isUploadProcess = processName == application.packageName
        // The channel follows the same SP-override-then-package lookup as channelId.
        strategy.appChannel = channelId()
        // 标识为开发设备
        Bugly.setIsDevelopmentDevice(application, true)
        Bugly.init(application, "YOUR_BUGLY_APP_ID", false,strategy)
    }

    /**
     * Logger 日志
     */
    private fun initLogger() {
        // Logs carry no thread info and show two method frames, all under a single tag.
        val formatStrategy = PrettyFormatStrategy
            .newBuilder()
            .showThreadInfo(false)  // 显示当前线程信息
            .methodCount(2)         // 打印代码的行数
            .tag("tag_jiaoyihu")    // 打印tag
            .build()
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
    }

    /**
     * 腾讯信鸽推送
     */
    private fun initPush() {
        //设置是否开启日志
        XGPushConfig.enableDebug(application, true)
        //小米推送初始化
        XGPushConfig.setMiPushAppId(application, "YOUR_MIPUSH_APP_ID")
        XGPushConfig.setMiPushAppKey(application, "YOUR_MIPUSH_APP_KEY")
        //魅族推送初始化
        XGPushConfig.setMzPushAppId(application, "YOUR_MZPUSH_APP_ID")
        XGPushConfig.setMzPushAppKey(application, "YOUR_MZPUSH_APP_KEY")
        //Oppo推送初始化
        XGPushConfig.setOppoPushAppId(application, "YOUR_OPPOPUSH_APP_ID")
        XGPushConfig.setOppoPushAppKey(application, "YOUR_OPPOPUSH_APP_KEY")
        // 开启厂商推送
        XGPushConfig.enableOtherPush(application, true)

        // On success, the device token is converted to a string and saved under PUSH_TOKEN for
        // later reads. On failure, the error code and message are only logged, with no retry.
        XGPushManager.registerPush(application, object : XGIOperateCallback {
            override fun onSuccess(data: Any, flag: Int) {
                Log.d("TPush", "注册成功，设备token为：$data")
                SP.save("PUSH_TOKEN", data.toString())
            }

            override fun onFail(data: Any, errCode: Int, msg: String) {
                Log.d("TPush", "注册失败，错误码：$errCode,错误信息：$msg")
            }
        })
    }

    /**
     * X5内核优化配置
     */
    private fun initX5() {
        // These loader options are passed to QbSdk before initX5Environment starts the core.
        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        // 非WiFi环境下也允许下载内核
        QbSdk.setDownloadWithoutWifi(true)
        // Both callbacks only log. If onViewInitFinished gets false, the code does nothing else,
        // per the existing note about falling back to the system core.
        QbSdk.initX5Environment(application.applicationContext, object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(arg0: Boolean) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Logger.e("init finished $arg0")
            }

            override fun onCoreInitFinished() {
                Logger.e("core finished")
            }
        })
    }

    /**
     * This is a property delegate bound to one SP key; the property name is ignored. Every get and
     * set logs and then goes straight to SP, and a missing key reads as an empty string.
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


}
