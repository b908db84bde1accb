package com.bralavia.jiaoyihu.app.utils.extension

import com.bralavia.jiaoyihu.app.utils.application

/**
 * 以dp为单位的float转px
 */
fun Float.dp2px() = (this * application.density()).toInt()
