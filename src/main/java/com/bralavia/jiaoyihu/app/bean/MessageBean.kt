package com.bralavia.jiaoyihu.app.bean

/**
 * One message entry. Every field except unReadNums is read-only, so the unread count is the only
 * value that can change in place without copying.
 */
data class MessageBean(
    //消息的创建时间   Unix 时间戳
    val ctime: Long,
    /**
     * 聊天的成员id
     */
    val chatAt: String? = null,
    //消息内容
    val content: String?,
    //游戏图标
    val gameIcon: String? = null,
    //游戏id
    val gameId: Int? = null,
    //商品id
    val goodId: Long? = null,
    //	是否存在聊天会话
    val hasChatSession: Boolean = false,
    //消息Id
    val messageId: Long? = null,
    //消息条数
    val messageNums: Int = 0,
    //消息类型
    val messageType: Int,
    //消息类型图标
    val msgTypeIcon: String? = null,
    //订单id
    val orderId: Long? = null,
    //订单状态
    val orderStatus: Int? = null,
    val processStatusDesc: String? = null,
    val processStatusType: Int? = null,
    //聊天人等级或认证身份
    val roleType: String? = null,
    //发送人的角色类型
    val sendRoleType: String? = null,
    //会话分组
    val sessionGroup: String? = null,
    //消息标题
    val showTitle: String,
    //未读消息条数
    var unReadNums: Int,
)
