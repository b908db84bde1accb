/*
 * Message list implementing ListBean. Gson maps the JSON key msgList onto list, and hasMore
 * defaults to false when constructed.
 */
package com.bralavia.jiaoyihu.app.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class MessageListBean(
    @SerializedName("msgList")
    override val list: ArrayList<MessageBean>,
    override val hasMore: Boolean = false
) : ListBean<MessageBean>
