package com.bralavia.jiaoyihu.app.bean

/**
 * content holds the release notes, separated by ";".
 */
data class UpdateBean(
    val isUpdate: Boolean,
    val isForce: Boolean,
    val versionName: String,
    val content: String,
    val url: String
)
