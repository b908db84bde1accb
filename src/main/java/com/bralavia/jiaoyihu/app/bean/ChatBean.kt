/*
 * Holds one chat message in mutable properties, with a Gson name mapping for the detail payload.
 */
package com.bralavia.jiaoyihu.app.bean

import com.google.gson.annotations.SerializedName

class ChatBean {
    /**
     * Gson fills detail from the JSON key event_context. The no-arg constructor means the defaults
     * below stay in place for keys missing from the JSON.
     */
    @SerializedName(value = "event_context")
    var detail: ChatDetailBean? = null

    /**
     * 奖励消息
     */
    var awardsMsg = false

    /**
     * 创建时间
     */
    var ctime = ""

    /**
     * 事件
     */
    var event: String? = null

    /**
     * 事件类型
     */
    var eventType: String? = null

    /**
     * 消息唯一id
     */
    var id: String? = null

    /**
     * 实时消息
     */
    var realTimeMsg = false

    /**
     * 接收人id
     */
    var receiverId: String = ""

    /**
     * 发送人id
     */
    var senderId: String? = null

    /**
     * 推送消息组
     */
    var sessionGroup: String? = null
}
