/*
 * Defines integer result codes for share start, success, cancel and error, passed with platform
 * and URL to countShare.
 */
package com.bralavia.jiaoyihu.app.third.mta

import com.umeng.socialize.bean.SHARE_MEDIA

object MtaShare {

    const val SHARE_START = 1
    const val SHARE_SUCCESS = 2
    const val SHARE_CANCEL = 3
    const val SHARE_ERROR = 4

    fun countShare(platform: SHARE_MEDIA, result: Int, shareUrl: String?, error: String? = "") {
    }
}
