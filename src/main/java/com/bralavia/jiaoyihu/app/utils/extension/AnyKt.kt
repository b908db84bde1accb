package com.bralavia.jiaoyihu.app.utils.extension

import com.bralavia.jiaoyihu.app.utils.gson

/**
 * 将Any转成json字符串
 */
fun Any.toJson(): String = gson.toJson(this)
