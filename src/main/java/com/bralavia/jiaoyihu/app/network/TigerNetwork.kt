/*
 * Builds the app's single shared TigerApi instance when the object is first touched. The OkHttp
 * client has fixed timeouts, an in-memory cookie jar and two interceptors, and Retrofit wraps it
 * with Gson parsing and RxJava 2 Observables.
 */
package com.bralavia.jiaoyihu.app.network

import com.bralavia.jiaoyihu.app.constant.env
import com.bralavia.jiaoyihu.app.network.interceptor.AddHeaderInterceptor
import com.bralavia.jiaoyihu.app.network.interceptor.CheckRespInterceptor

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object TigerNetwork {
    /**
     * Milliseconds, so 15 seconds, applied separately to connect, read and write.
     */
    private const val TIMEOUT = 15000L
    /**
     * Retrofit requires env.serverDomain to end in a slash, or building throws. The relative paths
     * in TigerApi then resolve beneath it.
     */
    val api: TigerApi = Retrofit.Builder()
        .client(createClient())
        .baseUrl(env.serverDomain)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(TigerApi::class.java)

    private fun createClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .cookieJar(object : CookieJar {
                // Cookies live only in memory, keyed by the exact request URL (path and query
                // included). They are sent back only to that same URL. Calls on several threads
                // share the map.
                private val map = ConcurrentHashMap<HttpUrl, List<Cookie>>()
                override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                    // A later response for the same URL replaces the stored list outright rather
                    // than merging with it.
                    map[url] = cookies
                }

                override fun loadForRequest(url: HttpUrl): List<Cookie> {
                    return map[url] ?: emptyList()
                }
            })
            .addInterceptor(AddHeaderInterceptor())
            .addInterceptor(CheckRespInterceptor())
            .build()
    }
}
