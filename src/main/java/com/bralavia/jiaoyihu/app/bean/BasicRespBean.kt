/*
 * Wraps a typed data payload with a message and a code, where status codes are strings rather than
 * numbers.
 */
package com.bralavia.jiaoyihu.app.bean

/**
 *  描述：基础网络bean描述
 */
data class BasicRespBean<T>(
    val data: T,
    val message: String,
    val code: String
) {
    companion object {
        const val CODE_OK = "000"

        /**
         * 当前token 已经过期
         */
        const val CODE_TOKEN_EXPIRE = "302"

    }
}
