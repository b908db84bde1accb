package com.bralavia.jiaoyihu.app.bean

/**
 * The ChatBean entries sit under a single list key, held in a mutable ArrayList.
 */
data class ChatListBean(
    val list: ArrayList<ChatBean>
)
