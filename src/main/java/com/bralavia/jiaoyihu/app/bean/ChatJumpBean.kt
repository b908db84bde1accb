/*
 * Holds one attribute entry: an action, an attribute name and value, and an id.
 */
package com.bralavia.jiaoyihu.app.bean

data class ChatJumpBean(
    val action: String,
    val attrName: String,
    val attrValue: String,
    val id: String,
)
