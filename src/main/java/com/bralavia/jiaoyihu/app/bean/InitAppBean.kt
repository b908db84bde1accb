/*
 * App startup state: session id, login flag, and nullable user info and url.
 */
package com.bralavia.jiaoyihu.app.bean

data class InitAppBean(
    val sid: String,
    val isLogin: Boolean,
    val userInfo: UserInfoBean?,
    val url: String?
)
