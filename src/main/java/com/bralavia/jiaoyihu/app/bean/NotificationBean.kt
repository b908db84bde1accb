/*
 * Notification record; only picUrl and messageId have defaults (null), and ctime alone is
 * non-nullable.
 */
package com.bralavia.jiaoyihu.app.bean

data class NotificationBean(
        val picUrl : String? = null,
        val messageId: String? = null,
        val ctime: Long,
        val detailUrl: String?,
        val title: String?,
        val content: String?,
        val detailLabel: String?
)
