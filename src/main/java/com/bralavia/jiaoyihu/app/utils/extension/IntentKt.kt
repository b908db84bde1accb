package com.bralavia.jiaoyihu.app.utils.extension

import android.content.Intent
import android.content.pm.PackageManager
import com.bralavia.jiaoyihu.app.utils.packageManager

/**
 * 可以启动一个activity吗
 * @return 有能力启动一个activity，返回true
 */
fun Intent.canStartActivity(): Boolean = packageManager.resolveActivity(this, PackageManager.MATCH_DEFAULT_ONLY) != null
