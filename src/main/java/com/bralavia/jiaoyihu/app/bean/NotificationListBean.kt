/*
 * Gson fills list from the JSON key msgList, and hasMore defaults to false for Kotlin callers.
 */
package com.bralavia.jiaoyihu.app.bean

import com.google.gson.annotations.SerializedName

data class NotificationListBean(
        @SerializedName("msgList")
        override val list: ArrayList<NotificationBean>,
        override val hasMore: Boolean = false

) : ListBean<NotificationBean>
