/*
 * Tracks activities and whether the app is in the foreground, after initialize registers this
 * object as the application's lifecycle callbacks. Creation and destruction keep an ordered list
 * of live activities. Start and stop events adjust a counter, and the counter flips
 * hasVisibleActivities. That flag's setter forwards every change to the single registered
 * listener.
 */
package com.norleno.basic.lib.application.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import com.norleno.basic.lib.utils.extension.func.convertToApplication

import java.util.LinkedList

/**
 * 应用状态管理
 */
@SuppressLint("StaticFieldLeak")
object AppManager : Application.ActivityLifecycleCallbacks {

    /**
     * Kept in creation order, so the last element is the most recently created activity still
     * alive.
     */
    private val activities: MutableList<Activity> = LinkedList<Activity>()

    private var hasVisibleActivities: Boolean = false
        set(value) {
            field = value
            listener?.invoke(value)
        }
    /**
     * Example: A starts (1), B starts (2), A stops (1), so the app is still visible.
     */
    private var startedActivityCount: Int = 0
    private var listener: ((hasVisibleActivities: Boolean) -> Unit)? = null

    /**
     * 初始化 注册状态改变监听
     */
    internal fun initialize(context: Context) {
        context.convertToApplication().registerActivityLifecycleCallbacks(this)
    }

    /**
     * 注册 App 前后台状态监听器
     */
    fun registerListener(listener: (hasVisibleActivities: Boolean) -> Unit) {
        // Replaces any earlier listener and does not call it right away.
        this.listener = listener
    }

    /**
     * 销毁所有 Activity
     */
    fun finishAll() {
        activities.forEach { it.finish() }
    }

    /**
     * 当前显示的页面
     */
    fun topActivity(): Activity = activities.last()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivityCount++
        if (!hasVisibleActivities && startedActivityCount == 1) {
            hasVisibleActivities = true
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Stops the counter from going negative when a stop arrives without a matching counted
        // start.
        if (startedActivityCount > 0) {
            startedActivityCount--
        }
        // A stop caused by a configuration change leaves the flag true, and the restart that
        // follows does not fire again.
        if (hasVisibleActivities && startedActivityCount == 0 && !activity.isChangingConfigurations) {
            hasVisibleActivities = false
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }
}
