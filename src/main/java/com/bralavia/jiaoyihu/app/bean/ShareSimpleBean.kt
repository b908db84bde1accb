/*
 * Uses the same decode-and-fallback scheme as ShareBean for a single title and content pair.
 * convert URL-decodes the non-empty fields in place and returns this. getActualTitle and
 * getActualContent return the caller's default when a field is null or empty.
 */
package com.bralavia.jiaoyihu.app.bean

import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * @Des 分享相关简单内容
 */
class ShareSimpleBean : Serializable {

    var title: String? = null  //分享标题

    var content: String? = null //分享内容

    /**
     * URLDecoder also turns "+" into a space, so raw text "a+b" becomes "a b".
     */
    @Throws(UnsupportedEncodingException::class)
    fun convert(): ShareSimpleBean {
        if (!title.isNullOrEmpty()) {
            title = URLDecoder.decode(title, "UTF-8")
        }
        if (!content.isNullOrEmpty()) {
            content = URLDecoder.decode(content, "UTF-8")
        }
        return this
    }

    fun getActualTitle(default: String): String {
        return if (title.isNullOrEmpty()) {
            default
        } else {
            title!!
        }
    }

    fun getActualContent(default: String): String {
        return if (content.isNullOrEmpty()) {
            default
        } else {
            content!!
        }
    }
}
