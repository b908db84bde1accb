/*
 * Holds the user's number of unread messages, a count the message tab can show.
 */
package com.bralavia.jiaoyihu.app.bean

data class UnreadMessageBean(
    val unReadNum: Int
)
