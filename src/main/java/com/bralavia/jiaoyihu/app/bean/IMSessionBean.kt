/*
 * Holds a session's chat title and its marquee text lines, where marquees may be null.
 */
package com.bralavia.jiaoyihu.app.bean

data class IMSessionBean(
    val chatTitle: String,
    val marquees: List<String>?
)
