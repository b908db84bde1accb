/*
 * Shares a web link to one chosen platform through the UMeng SDK. The URL is wrapped with a title,
 * a description and a thumbnail loaded from an image URL. The SDK reports the outcome to the
 * caller's UMShareListener.
 */
package com.bralavia.jiaoyihu.app.third.umeng

import android.app.Activity

import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

object UMengShare {

    fun share(
        context: Activity, imageUrl: String,
        shareUrl: String, shareTitle: String, shareContent: String, shareType: SHARE_MEDIA,
        listener: UMShareListener
    ) {
        val image = UMImage(context, imageUrl)

        val web = UMWeb(shareUrl).apply {
            setThumb(image)
            title = shareTitle
            description = shareContent
        }

        ShareAction(context)
            .setPlatform(shareType)
            .withMedia(web)
            .setCallback(listener)
            .share()
    }
}
