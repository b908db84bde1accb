/*
 * Holds a list of ChatBean for ListBean, where hasMore is false unless it is passed in.
 */
package com.bralavia.jiaoyihu.app.bean

data class ChatListBean(
    override val list: ArrayList<ChatBean>,
    override val hasMore: Boolean = false
) : ListBean<ChatBean>
