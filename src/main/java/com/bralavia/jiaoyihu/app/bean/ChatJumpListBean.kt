/*
 * Pairs a content string with its list of ChatJumpBean attribute entries.
 */
package com.bralavia.jiaoyihu.app.bean

data class ChatJumpListBean(
    val htmlAttrs: List<ChatJumpBean>,
    val content: String
)
