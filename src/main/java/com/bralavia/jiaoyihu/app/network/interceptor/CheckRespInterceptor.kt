/*
 * Rejects any HTTP response whose JSON wrapper code is not CODE_OK by closing it and throwing
 * NetworkErrorException, so the caller's Observable receives an error instead of a body. Requests
 * whose Upgrade header is exactly "websocket" skip the check.
 */
package com.bralavia.jiaoyihu.app.network.interceptor

import com.bralavia.jiaoyihu.app.App
import com.bralavia.jiaoyihu.app.bean.BasicRespBean
import com.bralavia.jiaoyihu.app.utils.gson

import okhttp3.Interceptor
import okhttp3.Response

class CheckRespInterceptor : Interceptor {
    companion object {
        const val UPGRADE = "Upgrade"
        const val WEBSOCKET = "websocket"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val resp = chain.proceed(req)
        // WebSocket upgrade responses are passed through unchecked
        if (req.header(UPGRADE) == null || req.header(UPGRADE) != WEBSOCKET) {
            // peekBody copies at most 1 MiB without consuming the body, so Retrofit can still read
            // the full response afterwards.
            val json = resp.peekBody(1024 * 1024).string()
            val respBean = gson.fromJson(json, BasicRespBean::class.java)
            // Only CODE_OK passes. CODE_TOKEN_EXPIRE clears the identity before failing, and any other
            // code fails with the server's message.
            when (respBean.code) {
                BasicRespBean.CODE_OK->return resp
                BasicRespBean.CODE_TOKEN_EXPIRE->{
                    App.updateIdentity("","")
                    // The caller never receives this response, so it is closed here to release its
                    // connection before throwing.
                    resp.close()
                    throw NetworkErrorException(respBean.message)
                }
                else -> {
                    resp.close()
                    throw NetworkErrorException(respBean.message)
                }
            }
        }
        return resp
    }

    /**
     * The message defaults to empty. Here it always carries the server's message text.
     */
    class NetworkErrorException(msg: String = "") : RuntimeException(msg)
}
