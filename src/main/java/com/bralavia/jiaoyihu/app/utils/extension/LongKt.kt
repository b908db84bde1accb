/*
 * Formats byte counts as megabytes with two decimals; 1572864 bytes gives "1.50".
 */
package com.bralavia.jiaoyihu.app.utils.extension

import java.text.DecimalFormat

val formatter = DecimalFormat("######0.00")

/**
 * 字节转MB
 * e.g. return "2.00"
 */
fun Long.byte2MB(): String = formatter.format(this / 1024.0 / 1024.0)
