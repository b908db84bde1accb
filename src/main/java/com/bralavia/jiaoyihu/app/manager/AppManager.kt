/*
 * Tracks every created activity and the number of started ones, to tell whether the app is in the
 * foreground, and notifies the most recently created BaseActivity when that changes. It also
 * offers helpers that finish, refresh or switch tabs across the tracked activities, and posts
 * count events on EventBus. At init it stores a device id in SP, which getHeader later reads. init
 * must run first, because the list, the counter and the id are all filled by it.
 */
package com.bralavia.jiaoyihu.app.manager

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import com.bytedance.hume.readapk.HumeSDK
import com.umeng.analytics.MobclickAgent
import com.bralavia.jiaoyihu.app.App
import com.bralavia.jiaoyihu.app.base.BaseActivity
import com.bralavia.jiaoyihu.app.bean.event.QueryCountEvent
import com.bralavia.jiaoyihu.app.bean.event.ResetCountEvent
import com.bralavia.jiaoyihu.app.bean.event.SetCountEvent
import com.bralavia.jiaoyihu.app.pagers.home.HomeActivity
import com.bralavia.jiaoyihu.app.tools.DevTools
import com.bralavia.jiaoyihu.app.utils.SP
import com.bralavia.jiaoyihu.app.utils.application
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.Random
import kotlin.system.exitProcess

object AppManager {

    /**
     * Activities are kept in creation order, so the last element is the newest. Each is removed
     * only in onActivityDestroyed.
     */
    private val activities = ArrayList<Activity>()

    fun init() {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                if (activity != null) {
                    activities.add(activity)
                }
            }

            // Destroying a HomeActivity also hides the DevTools float view.
            override fun onActivityDestroyed(activity: Activity?) {
                if (activity is HomeActivity) {
                    DevTools.hideFloatView()
                }
                activity?.let { activities.remove(it) }
            }

            override fun onActivityPaused(activity: Activity?) {}
            override fun onActivityResumed(activity: Activity?) {}
            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                startedActivityCount++
                if (!hasVisibleActivities && startedActivityCount == 1) {
                    setHasVisibleActivities(true)
                }
            }

            // The counter floors at zero so that a stop without a matching start cannot make it
            // negative. During a configuration change the activity stops and restarts, so the
            // count briefly reaching 0 does not mark the app as hidden. For example, A starts
            // (count 1, visible), B starts (2), A stops (1), B stops (0, hidden).
            override fun onActivityStopped(activity: Activity) {
                if (startedActivityCount > 0) {
                    startedActivityCount--
                }
                if (hasVisibleActivities && startedActivityCount == 0 &&
                        !activity.isChangingConfigurations) {
                    setHasVisibleActivities(false)
                }
            }
        })
        initDeviceId()
    }

    private var hasVisibleActivities = false
    private var startedActivityCount = 0

    val isAppVisible: Boolean
        get() = hasVisibleActivities

    /**
     * true 在前台 false在后台
     */
    private fun setHasVisibleActivities(hasVisibleActivities: Boolean) {
        this.hasVisibleActivities = hasVisibleActivities
        // Only the last created tracked activity gets onForeground or onBackground, and only if it
        // is a BaseActivity; the others are not told.
        if (activities.isNotEmpty()) {
            val activity = activities[activities.lastIndex]
            if (activity is BaseActivity) {
                if (hasVisibleActivities) activity.onForeground() else activity.onBackground()
            }
        }
    }

    fun activities(): List<Activity> {
        // A copy is returned, so callers can iterate while lifecycle callbacks change the list.
        return ArrayList(activities)
    }

    /**
     * 完全退出App
     */
    fun exitApp() {
        for (activity in activities) {
            activity.finish()
        }
        // Lets Umeng save its analytics data before the process exits with status 0.
        MobclickAgent.onKillProcess(application)
        exitProcess(0)
    }

    /**
     * A null activity does nothing. Otherwise index, -1 by default, is passed to
     * HomeActivity.actionStart.
     */
    fun returnHome(activity: Activity?, index: Int = -1) {
        activity?.run {
            HomeActivity.actionStart(activity, index)
        }
    }

    /**
     * Every tracked HomeActivity gets the same index, 3 by default. switchTab below works the same
     * way.
     */
    fun refreshTab(index: Int = 3) {
        for (activity in activities) {
            if (activity is HomeActivity) {
                activity.refreshTab(index)
            }
        }
    }

    /**
     * 返回主页
     */
    fun returnHome() {
        // Finishes every activity except HomeActivity instances, which stay in the list.
        for (activity in activities) {
            if (activity !is HomeActivity) {
                activity.finish()
            }
        }
    }

    fun switchTab(index: Int = 3) {
        for (activity in activities) {
            if (activity is HomeActivity) {
                activity.switchTab(index)
            }
        }
    }

    /**
     * These three methods only post events to the default EventBus; subscribers elsewhere handle
     * them.
     */
    fun queryCount() {
        EventBus.getDefault().post(QueryCountEvent())
    }

    fun setCount(count: String) {
        EventBus.getDefault().post(SetCountEvent(count))
    }

    fun resetCount() {
        EventBus.getDefault().post(ResetCountEvent())
    }

    /**
     * Uses ANDROID_ID when it is non-empty. Otherwise it generates "cid_" plus the current millis
     * plus 8 random characters. Either way the id overwrites DEVICE_ID on each init.
     */
    private fun initDeviceId() {
        val androidId = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
        if (!TextUtils.isEmpty(androidId))
            saveDeviceId(androidId) else createNewId()
    }

    private fun createNewId() {
        saveDeviceId(
            "cid_" + System.currentTimeMillis()
                    + getRandomString(8))
    }

    /**
     * Each character is drawn uniformly from the 62-character alphabet, so 8 characters give 62^8
     * combinations.
     */
    private fun getRandomString(length: Int): String {
        val base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val random = Random()
        val sb = StringBuffer()
        for (i in 0 until length) {
            val number = random.nextInt(base.length)
            sb.append(base[number])
        }
        return sb.toString()
    }

    private fun saveDeviceId(deviceId: String) {
        // Empty input falls back to a generated id. createNewId never builds an empty string, so
        // this cannot recurse again.
        if (TextUtils.isEmpty(deviceId)) {
            createNewId()
        } else {
            SP.save("DEVICE_ID", deviceId)
        }
    }

    /**
     * DEVICE_ID reads as "" if init has not run. Only the first supported ABI is sent. Each call
     * also caches the JSON in SP under NATIVE_HEADER.
     */
    fun getHeader(): String {
        val json = JSONObject()
        json.put("S-AndroidId", SP.read("DEVICE_ID", ""))
        json.put("S-Cpu", Build.SUPPORTED_ABIS[0])
        json.put("S-OsVersion", Build.VERSION.SDK_INT)
        json.put("S-OsType", "Android")
        json.put("S-PackageName", application.packageName)
        json.put("S-VersionName", "3.5.10")
        json.put("S-VersionCode", 218)
        json.put("S-BrandName", Build.BRAND)
        json.put("S-ChannelId", App.channelId())
        json.put("S-DeviceModel", Build.MODEL)
        json.put("S-ChildChannel", HumeSDK.getChannel(application))
        json.put("token", App.token)
        SP.save("NATIVE_HEADER", json.toString())
        return json.toString()
    }
}
