/*
 * Declares the Retrofit endpoints the app posts to. Each takes a prebuilt request body and returns
 * an RxJava Observable of the server's common wrapper around a typed payload. TigerNetwork builds
 * the implementation against the configured server domain, and every call passes through its two
 * interceptors. Endpoints whose reply payload the app ignores use Any as the type argument.
 */
package com.bralavia.jiaoyihu.app.network

import com.bralavia.jiaoyihu.app.bean.BasicRespBean
import com.bralavia.jiaoyihu.app.bean.ChatListBean
import com.bralavia.jiaoyihu.app.bean.IMSessionBean
import com.bralavia.jiaoyihu.app.bean.InitAppBean
import com.bralavia.jiaoyihu.app.bean.MessageListBean
import com.bralavia.jiaoyihu.app.bean.NotificationListBean
import com.bralavia.jiaoyihu.app.bean.QiniuBean
import com.bralavia.jiaoyihu.app.bean.UnfinishedOrderBean
import com.bralavia.jiaoyihu.app.bean.UnreadMessageBean
import com.bralavia.jiaoyihu.app.bean.UpdateBean

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Makes Kotlin emit the generic types exactly as declared, without the wildcards it would
 * otherwise add for Java callers such as Retrofit's reflection.
 */
@JvmSuppressWildcards
interface TigerApi {
    @POST("app/common/initApp")
    fun initApp(@Body body: RequestBody): Observable<BasicRespBean<InitAppBean>>

    @POST("app/share/record")
    fun recordShare(@Body body: RequestBody): Observable<BasicRespBean<Any>>

    @POST("app/common/upgrade")
    fun checkUpdate(@Body body: RequestBody): Observable<BasicRespBean<UpdateBean>>

    @POST("app/im/getImSessionInitInfo")
    fun imSessionInfo(@Body body: RequestBody): Observable<BasicRespBean<IMSessionBean>>

    @POST("app/qiniu/getUploadToken")
    fun qiniuToken(@Body body: RequestBody): Observable<BasicRespBean<QiniuBean>>

    @POST("app/order/index")
    fun unfinishedOrder(@Body body: RequestBody): Observable<BasicRespBean<UnfinishedOrderBean>>

    @POST("app/message/list")
    fun messageList(@Body body: RequestBody): Observable<BasicRespBean<MessageListBean>>

    @POST("app/message/listByType")
    fun messageListByType(@Body body: RequestBody): Observable<BasicRespBean<NotificationListBean>>

    @POST("app/message/deleteById")
    fun deleteMsgById(@Body body: RequestBody): Observable<BasicRespBean<Any>>

    @POST("app/message/setMsgRead")
    fun setNotificationRead(@Body body: RequestBody): Observable<BasicRespBean<Any>>

    @POST("app/message/deleteAllBySession")
    fun deleteMsgBySession(@Body body: RequestBody): Observable<BasicRespBean<Any>>

    @POST("app/message/setMsgReadBySession")
    fun setMsgReadBySession(@Body body: RequestBody): Observable<BasicRespBean<Any>>

    @POST("app/message/fastSetMsgRead")
    fun setAllMsgRead(@Body body: RequestBody): Observable<BasicRespBean<Any>>

    @POST("app/message/fastDeleteAll")
    fun deleteAllMsg(@Body body: RequestBody): Observable<BasicRespBean<Any>>

    @POST("app/message/getUnReadMsgNum")
    fun unreadCount(@Body body: RequestBody): Observable<BasicRespBean<UnreadMessageBean>>

    @POST("app/im/getUserRecordExt")
    fun imRecord(@Body body: RequestBody): Observable<BasicRespBean<ChatListBean>>

    /**
     * Both path segments are filled in from the arguments, so this one method reaches any app/X/Y
     * endpoint. Retrofit URL-encodes each value, so a slash inside partUrl or function is sent
     * encoded rather than adding a path level.
     */
    @POST("app/{partUrl}/{function}")
    fun imAction(@Body body: RequestBody, @Path("partUrl") partUrl: String,@Path("function") function: String): Observable<BasicRespBean<Any>>
}
