package com.bralavia.jiaoyihu.app.utils

import android.content.Context
import android.net.ConnectivityManager

object Network {

    @Suppress("DEPRECATION")
    private fun info() = (application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    fun isConnected(): Boolean = info()?.isConnected == true

    /**
     * The network type for Device.state: "WIFI", "MOBILE" and so on, or "NONE" offline.
     */
    @Suppress("DEPRECATION")
    fun state(): String = info()?.takeIf { it.isConnected }?.typeName ?: "NONE"
}
