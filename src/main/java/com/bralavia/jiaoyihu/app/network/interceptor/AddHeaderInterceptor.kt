/*
 * Adds or overwrites a "header" HTTP header on every request with AppManager.getHeader(), read
 * again for each request before passing it on.
 */
package com.bralavia.jiaoyihu.app.network.interceptor

import com.bralavia.jiaoyihu.app.manager.AppManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the device header of AppManager.getHeader() with each request.
 */
class AddHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("header", AppManager.getHeader())
            .build()
        return chain.proceed(request)
    }
}
