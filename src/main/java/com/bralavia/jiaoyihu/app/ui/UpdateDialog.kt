package com.bralavia.jiaoyihu.app.ui

/**
 * Message saying updating needs storage permission, to be enabled in app settings.
 */
const val TIPS = "更新功能需要使用存储权限，请至应用设置处打开"
