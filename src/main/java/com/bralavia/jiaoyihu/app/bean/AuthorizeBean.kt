/*
 * Holds an authorization result: token, uid, mobile-binding flag and an optional msg.
 */
package com.bralavia.jiaoyihu.app.bean

data class AuthorizeBean(
    val hasBindMobile: String,
    val token: String,
    val uid: String,
    val msg: String?
)
