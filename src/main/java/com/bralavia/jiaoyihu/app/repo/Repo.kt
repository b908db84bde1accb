/*
 * Central data access for the app's network calls and its local message cache. Each public method
 * builds a parameter map and passes it through createRequestBody, which adds common fields and
 * AES-encrypts the caller's map into a data field. It then calls the matching tigerApi endpoint,
 * and setPropertyThread moves subscription to the IO scheduler and delivery to the main thread. A
 * local guide entry in the message list lives only in SP flags: handleGuideMessage adds it to page
 * 0, and the delete and read methods update its flags. messageList also caches each fetched page
 * as JSON through the Room messageDao.
 */
package com.bralavia.jiaoyihu.app.repo

import androidx.room.Room

import com.alibaba.fastjson.JSON
import com.bytedance.hume.readapk.HumeSDK
import com.bralavia.jiaoyihu.app.App
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.bean.BasicRespBean
import com.bralavia.jiaoyihu.app.bean.ChatListBean
import com.bralavia.jiaoyihu.app.bean.IMSessionBean
import com.bralavia.jiaoyihu.app.bean.InitAppBean
import com.bralavia.jiaoyihu.app.bean.MessageBean
import com.bralavia.jiaoyihu.app.bean.MessageListBean
import com.bralavia.jiaoyihu.app.bean.NotificationBean
import com.bralavia.jiaoyihu.app.bean.NotificationListBean
import com.bralavia.jiaoyihu.app.bean.QiniuBean
import com.bralavia.jiaoyihu.app.bean.UnfinishedOrderBean
import com.bralavia.jiaoyihu.app.bean.UnreadMessageBean
import com.bralavia.jiaoyihu.app.bean.UpdateBean
import com.bralavia.jiaoyihu.app.database.AppDatabase
import com.bralavia.jiaoyihu.app.database.Message
import com.bralavia.jiaoyihu.app.database.User
import com.bralavia.jiaoyihu.app.network.TigerNetwork
import com.bralavia.jiaoyihu.app.pagers.message.MessageViewModel
import com.bralavia.jiaoyihu.app.repo.store.SidStore
import com.bralavia.jiaoyihu.app.utils.Device
import com.bralavia.jiaoyihu.app.utils.SP
import com.bralavia.jiaoyihu.app.utils.application
import com.bralavia.jiaoyihu.app.utils.encrypt.AesEncryptUtil
import com.bralavia.jiaoyihu.app.utils.extension.res2String
import com.bralavia.jiaoyihu.app.utils.extension.toJson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * As a Kotlin object, its fields are set up on first access, and that first access also builds the
 * Room database behind messageDao.
 */
object Repo {

    /**
     * Sent as pageSize by both buildMessageParams and buildChatParams, so every paged request asks
     * for 20 items.
     */
    const val PAGE_SIZE = 20

    private val tigerApi = TigerNetwork.api

    //用于传递对象的值类型的单例对象
    private val anyObject = Any()

    /**
     * JSON content type attached to every request body that createRequestBody builds.
     */
    private val contentType = "application/json; charset=utf-8".toMediaTypeOrNull()

    /**
     * The DAO is only called inside messageList's doOnNext, which comes before setPropertyThread's
     * observeOn and therefore runs on the IO scheduler, keeping Room queries off the main thread.
     */
    private val messageDao =
        Room.databaseBuilder(application, AppDatabase::class.java, DB_NAME).build().messageDao()

    /**
     * 初始化
     */
    fun initApp(map: Map<String, Any?>): Observable<BasicRespBean<InitAppBean>> {
        val result = tigerApi.initApp(createRequestBody(map))
        return setPropertyThread(result)
    }

    /**
     * 检查更新
     */
    fun checkUpdate(map: Map<String, Any?>): Observable<BasicRespBean<UpdateBean>> {
        val result = tigerApi.checkUpdate(createRequestBody(map))
        return setPropertyThread(result)
    }

    /**
     * 记录分享
     */
    fun recordShare(map: Map<String, Any?>): Observable<BasicRespBean<Any>> {
        val result = tigerApi.recordShare(createRequestBody(map))
        return setPropertyThread(result)
    }

    /**
     * 获取未读消息数量
     */
    fun unreadCount(): Observable<BasicRespBean<UnreadMessageBean>> {
        // Asks for all message types by sending MESSAGE_TYPE_ALL (0).
        val map = HashMap<String, Any?>()
        map[MESSAGE_TYPE] = MESSAGE_TYPE_ALL
        val result = tigerApi.unreadCount(createRequestBody(map))
        return setPropertyThread(result)
    }

    /**
     * 根据消息id删除消息
     */
    fun deleteMsgById(bean: NotificationBean): Observable<BasicRespBean<Any>> {
        val map = HashMap<String, Any?>()
        map[MESSAGE_ID] = bean.messageId
        val result = tigerApi.deleteMsgById(createRequestBody(map))
        return setPropertyThread(result)
    }

    /**
     * 根据会话分组删除消息
     */
    fun deleteMsgBySession(bean: MessageBean): Observable<BasicRespBean<Any>> {
        // MESSAGE_GUIDE is the local guide entry that handleGuideMessage adds. Deleting it only saves a
        // flag and sends no request.
        return if (bean.messageType == MessageViewModel.MESSAGE_GUIDE) {
            SP.save(MessageViewModel.MESSAGE_GUIDE_DELETED, true)
            setPropertyThread(createSuccessObservable(anyObject))
        } else {
            val map = HashMap<String, Any?>()
            map[SESSION_GROUP] = bean.sessionGroup
            map[MESSAGE_TYPE] = bean.messageType
            val result = tigerApi.deleteMsgBySession(createRequestBody(map))
            setPropertyThread(result)
        }
    }

    /**
     * 删除所有消息
     */
    fun deleteAllMsg(): Observable<BasicRespBean<Any>> {
        // The doOnNext is attached after setPropertyThread, so the guide-deleted flag is saved on
        // the main thread once the response arrives, clearing the local guide entry along with the
        // server messages.
        return setPropertyThread(tigerApi.deleteAllMsg(createRequestBody()))
            .doOnNext { SP.save(MessageViewModel.MESSAGE_GUIDE_DELETED, true) }
    }

    /**
     * 消息列表
     */
    fun messageList(pageNo: Int): Observable<BasicRespBean<MessageListBean>> {
        // Logged-out users get an empty list wrapped as a success response, and no request is
        // sent.
        return if (App.isLogin()) {
            // The doOnNext is placed before setPropertyThread, so caching runs on the IO
            // scheduler. Any exception thrown in it, such as from toLong or the DAO, reaches the
            // subscriber as onError.
            val result = tigerApi.messageList(createRequestBody(buildMessageParams(pageNo)))
                .doOnNext {
                    val uid = App.uid.toLong()
                    // The JSON is taken before handleGuideMessage runs, so the cached page never
                    // contains the local guide entry.
                    val json = it.data.toJson()

                    // There is one cached row per uid and page. An existing row is updated under
                    // its own id; otherwise a User row for uid is inserted first, then the new
                    // Message.
                    messageDao.queryMessage(uid, pageNo)?.run {
                        messageDao.updateMessage(Message(id, pageNo, uid, json))
                    } ?: run {
                        messageDao.insertUser(User(uid))
                        messageDao.insertMessage(Message(uid = uid, pageNo = pageNo, json = json))
                    }

                    // Only the first page (pageNo 0) gets the guide entry, so it appears once, at
                    // the top of the list.
                    if (pageNo == 0) handleGuideMessage(it.data)
                }

            setPropertyThread(result)
        } else {
            setPropertyThread(createSuccessObservable(MessageListBean(list = ArrayList())))
        }
    }

    /**
     * 按类型获取消息列表
     */
    fun notificationList(page: Int, type: Int): Observable<BasicRespBean<NotificationListBean>> {
        // Unlike messageList, this call neither checks login nor caches the result.
        val result = tigerApi.messageListByType(createRequestBody(buildMessageParams(page, type)))
        return setPropertyThread(result)
    }

    /**
     * 设置消息已阅读
     */
    fun messageRead(bean: MessageBean): Observable<BasicRespBean<Any>> {
        // MESSAGE_GUIDE is the local guide entry. Marking it read only saves a flag, with no request.
        return if (bean.messageType == MessageViewModel.MESSAGE_GUIDE) {
            SP.save(MessageViewModel.MESSAGE_GUIDE_READ, true)
            setPropertyThread(createSuccessObservable(anyObject))
        } else {
            val map = HashMap<String, Any?>()
            // Entries without a session group are marked read by order id and type through
            // setNotificationRead. Entries with a session group are marked read by group and type.
            if (bean.sessionGroup.isNullOrEmpty()) {
                map[ORDER_ID] = bean.orderId
                map[MESSAGE_TYPE] = bean.messageType
                val result = tigerApi.setNotificationRead(createRequestBody(map))
                setPropertyThread(result)
            } else {
                map[SESSION_GROUP] = bean.sessionGroup
                map[MESSAGE_TYPE] = bean.messageType
                val result = tigerApi.setMsgReadBySession(createRequestBody(map))
                setPropertyThread(result)
            }
        }
    }

    /**
     * 设置所有消息全部已阅读
     */
    fun messageAllRead(): Observable<BasicRespBean<Any>> {
        // As in deleteAllMsg, the guide-read flag is saved on the main thread after the response
        // arrives.
        return setPropertyThread(tigerApi.setAllMsgRead(createRequestBody()))
            .doOnNext { SP.save(MessageViewModel.MESSAGE_GUIDE_READ, true) }
    }

    /**
     * IM 系统消息操作接口
     */
    fun imAction(id: String, imId: String, group: String, action: String): Observable<BasicRespBean<Any>> {
        // Segments 2 and 3 of the split become the last two arguments of tigerApi.imAction. For
        // example, "a/b/c/d" gives "c" and "d", and "/b/c/d" splits to "", "b", "c", "d", which
        // also gives "c" and "d". Fewer than four segments throws IndexOutOfBoundsException here,
        // before any Observable exists.
        val actions = action.split("/")
        val map = HashMap<String, Any?>()
        map[ID] = id
        map[IM_ID] = imId
        map[SESSION_GROUP] = group
        val result = tigerApi.imAction(createRequestBody(map), actions[2], actions[3])
        return setPropertyThread(result)
    }

    /**
     * IM 访问订单信息 > 会话
     */
    fun imSessionInfo(group: String): Observable<BasicRespBean<IMSessionBean>> {
        // hashMapOf infers HashMap<String, String>, which is accepted as Map<String, Any?> because
        // Kotlin's Map is covariant in its value type.
        val map = hashMapOf(SESSION_GROUP to group)
        val result = tigerApi.imSessionInfo(createRequestBody(map))
        return setPropertyThread(result)
    }

    /**
     * IM 历史交易消息
     */
    fun imRecordInfo(page: Int, group: String): Observable<BasicRespBean<ChatListBean>> {
        val result = tigerApi.imRecord(createRequestBody(buildChatParams(page, group)))
        return setPropertyThread(result)
    }

    /**
     * 获取七牛云token
     */
    fun qiniuToken(): Observable<BasicRespBean<QiniuBean>> {
        val result = tigerApi.qiniuToken(createRequestBody())
        return setPropertyThread(result)
    }

    /**
     * 未完成订单
     */
    fun unfinishedOrder(): Observable<BasicRespBean<UnfinishedOrderBean>> {
        // An empty map still yields a body with all common parameters and an encrypted empty data
        // object.
        val map = HashMap<String, Any?>()
        val result = tigerApi.unfinishedOrder(createRequestBody(map))
        return setPropertyThread(result)
    }


    /**
     * Every request passes through here. The caller's map is encrypted and nested inside
     * addCommonParams' result, which is then serialized to JSON. Calls that send no parameters of
     * their own use the default empty map.
     */
    private fun createRequestBody(
        map: Map<String, Any?> = HashMap()
    ): RequestBody {
        val json = JSON.toJSONString(addCommonParams(map))
        return json.toRequestBody(contentType)
    }

    /**
     * Operators chained before this call run on the IO scheduler and those chained after it run on
     * the main thread. messageList, deleteAllMsg and messageAllRead depend on this split.
     */
    private fun <T> setPropertyThread(source: Observable<T>): Observable<T> {
        return source.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * type defaults to MESSAGE_TYPE_ALL, which messageList relies on, while notificationList
     * passes a specific type.
     */
    private fun buildMessageParams(page: Int, type: Int = MESSAGE_TYPE_ALL): Map<String, Any> {
        val map = HashMap<String, Any>()
        map[PAGE_SIZE_KEY] = PAGE_SIZE
        map[MESSAGE_TYPE] = type
        map[CURRENT_PAGE] = page
        return map
    }

    private fun buildChatParams(page: Int, group: String): Map<String, Any> {
        val map = HashMap<String, Any>()
        map[PAGE_SIZE_KEY] = PAGE_SIZE
        map[SESSION_GROUP] = group
        map[CURRENT_PAGE] = page
        return map
    }

    /**
     * The outer map carries the common fields in plain form. The caller's parameters and the
     * device state travel only as AES-encrypted strings in data and devicStatue, and isEncrypt is
     * 1 on every request.
     */
    private fun addCommonParams(originParams: Map<String, Any?>): Map<String, Any> {

        val params = HashMap<String, Any>()
        params["token"] = App.token
        params["appKey"] = "YOUR_APP_KEY"
        params["apiVersion"] = 103
        params["merchantId"] = App.channelId()
        val channel = HumeSDK.getChannel(application)
        // Joins the merchant id with the SDK channel. For example, channelId() "12" with channel
        // "abc" gives "12_abc", while a null or blank channel gives just "12".
        params["channel"] =
            if (channel.isNullOrBlank()) App.channelId() else "${App.channelId()}_${channel}"
        params["sid"] = SidStore.getInstance().sid()
        params["platform"] = "jyhMobile"
        params["isEncrypt"] = 1
        params["devicStatue"] = AesEncryptUtil.encrypt("YOUR_AES_KEY_16B", Device.state())
        // originParams is serialized here and then again as part of the outer map in
        // createRequestBody, so data reaches the server as an encrypted JSON string inside JSON.
        params["data"] = AesEncryptUtil.encrypt("YOUR_AES_KEY_16B", JSON.toJSONString(originParams))
        return params
    }


    /**
     * Adds the local guide entry to the front of bean.list in place. Its read state and time come
     * from SP flags, not from the server.
     */
    internal fun handleGuideMessage(bean: MessageListBean) {
        // Once MESSAGE_GUIDE_DELETED is true, set by deleteMsgBySession or deleteAllMsg, the entry
        // is never added again.
        if (!SP.read(MessageViewModel.MESSAGE_GUIDE_DELETED, false)) {
            val read = if (SP.read(MessageViewModel.MESSAGE_GUIDE_READ, false)) 1 else 0
            // Reuses the saved time if there is one; otherwise it uses the current time in
            // seconds.
            val time = SP.read(MessageViewModel.MESSAGE_GUIDE_CTIME, System.currentTimeMillis() / 1000)
            // unReadNums is 1 xor the saved flag: a saved read flag of true gives 0,
            // and false gives 1.
            bean.list.add(
                0, MessageBean(
                    ctime = time,
                    content = R.string.write_to_new_user_content.res2String(),
                    showTitle = R.string.write_to_new_user_title.res2String(),
                    messageType = MessageViewModel.MESSAGE_GUIDE, unReadNums = 1 xor read
                )
            )
            // Saving the time keeps the entry's first time fixed across later loads, instead of
            // moving to the current time on each load.
            SP.save(MessageViewModel.MESSAGE_GUIDE_CTIME, time)
        }
    }

    /**
     * Room database file name used when messageDao is built.
     */
    private const val DB_NAME = "JYH_DB"
    private const val MESSAGE_TYPE = "messageType"
    /**
     * Type 0 asks for all message types. It is the default in buildMessageParams and the value
     * unreadCount sends.
     */
    private const val MESSAGE_TYPE_ALL = 0
    private const val SESSION_GROUP = "sessionGroup"
    private const val CURRENT_PAGE = "currentPage"
    private const val PAGE_SIZE_KEY = "pageSize"
    private const val MESSAGE_ID = "messageId"
    private const val ID = "id"
    private const val IM_ID = "imId"
    private const val ORDER_ID = "orderId"


    /**
     * Emits only onError with t, and no items.
     */
    private fun <T> createFailedObservable(t: Throwable): Observable<T> {
        return Observable.create { it.onError(t) }
    }

    /**
     * Emits one success response wrapping t, then completes. This lets local-only branches return
     * the same type as network calls and go through setPropertyThread the same way.
     */
    private fun <T> createSuccessObservable(t: T): Observable<BasicRespBean<T>> {
        return Observable.create {
            it.onNext(createSuccessResp(t))
            it.onComplete()
        }
    }

    /**
     * The message is an empty string and data is t as passed in.
     */
    internal fun <T> createSuccessResp(t: T): BasicRespBean<T> {
        // CODE_OK marks the response as successful.
        return BasicRespBean(data = t, message = "", code = BasicRespBean.CODE_OK)
    }

}
