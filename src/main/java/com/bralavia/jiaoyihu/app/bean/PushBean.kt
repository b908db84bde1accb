/*
 * Serializable push payload whose five fields are all non-null strings.
 */
package com.bralavia.jiaoyihu.app.bean

import java.io.Serializable

data class PushBean(
        val content: String, //推送内容
        val imageUrl: String,
        val url: String, // 跳转url
        val title: String,
        val type: String //消息类型
) : Serializable {

    /**
     * True only when type equals "2" exactly; values such as "02" or " 2" give false.
     */
    fun isIMMessage() = (type == "2")
}
