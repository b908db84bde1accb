/*
 * Standalone entry point that prints Common.md5 of a fixed scheme string.
 */
@file:JvmName("UtilsKt")

package com.bralavia.jiaoyihu.app.utils

fun main() {
    println(Common.md5("weixin://"))
}
