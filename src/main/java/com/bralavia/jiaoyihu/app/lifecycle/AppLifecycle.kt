package com.bralavia.jiaoyihu.app.lifecycle

import android.util.Log

/*
 * Forwards foreground/background transitions to the given callback and logs them.
 */
class AppLifecycle(private val callback: AppLifecycleCallBack) {

    interface AppLifecycleCallBack {
        fun onForeground()
        fun onBackGround()
    }

    /**
     * The callback runs before the log line, so if it throws, the log is skipped.
     */
    fun onForeground() {
        callback.onForeground()
        Log.e("life", "onForeground")
    }

    fun onBackGround() {
        callback.onBackGround()
        Log.e("life", "onBackGround")
    }
}
