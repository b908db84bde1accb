@file:JvmName("UtilsKt")

package com.bralavia.jiaoyihu.app.utils

/**
 * Standalone JVM entry point; it only prints Common.md5 of a fixed string.
 */
fun main() {
    var tmpName = Common.md5("weixin://")
    println(tmpName)
}
