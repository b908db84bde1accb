/*
 * Logs every activity lifecycle event at error level under one tag; nothing is logged until it is
 * registered with an Application.
 */
package com.bralavia.jiaoyihu.app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

object ActivityLifecycle : Application.ActivityLifecycleCallbacks {

    /**
     * Filter logcat by this tag to see the events.
     */
    private const val TAG = "AppLifecycle"

    /**
     * Each callback only logs the activity's string form; a null activity prints as null.
     */
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        Log.e(TAG, "$activity onActivityCreated")
    }
    override fun onActivityStarted(activity: Activity?) {
        Log.e(TAG, "$activity onActivityStarted")
    }
    override fun onActivityResumed(activity: Activity?) {
        Log.e(TAG, "$activity onActivityResumed")
    }
    override fun onActivityPaused(activity: Activity?) {
        Log.e(TAG, "$activity onActivityPaused")
    }
    override fun onActivityStopped(activity: Activity?) {
        Log.e(TAG, "$activity onActivityStopped")
    }
    /**
     * Only the event is logged, not the contents of outState.
     */
    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        Log.e(TAG, "$activity onActivitySaveInstanceState")
    }
    override fun onActivityDestroyed(activity: Activity?) {
        Log.e(TAG, "$activity onActivityDestroyed")
    }
}
