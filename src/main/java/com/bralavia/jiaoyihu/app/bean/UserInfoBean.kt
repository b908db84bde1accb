/*
 * Holds one user's uid with a nickname and avatar URL that may be null.
 */
package com.bralavia.jiaoyihu.app.bean

data class UserInfoBean(
    val uid: String,
    val nickName: String?,
    val avatarUrl: String?
)
