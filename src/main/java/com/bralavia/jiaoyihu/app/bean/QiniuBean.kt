/*
 * Holds one non-null upload token string and nothing else.
 */
package com.bralavia.jiaoyihu.app.bean

data class QiniuBean(
        val uploadToken: String
)
