/*
 * Mutable share settings, with nested ShareBean fields holding per-channel variants. convert
 * URL-decodes shareTitle and shareContent in place and returns this for chaining. The getActual
 * methods return a caller's default when the value is null or empty.
 */
package com.bralavia.jiaoyihu.app.bean

import java.io.Serializable
import java.net.URLDecoder

/**
 * @Des 分享相关数据
 */
class ShareBean : Serializable {

    var shareUrl: String? = null  //分享链接

    var shareIconUrl: String? = null  //分享的小图

    var screenshots: String? = null  //分享的大图

    var shareTitle: String? = null  //分享标题

    var shareContent: String? = null //分享内容

    var goodsId: String? = null //商品id

    var shareTradeFeeRate: Double = 0.0  //分享成交后的手续费比例

    var shareType: Int = 0

    var isSelfGoods = false // 是否本人商品

    var isPublishGoods = false // 是否发布的商品

    var goodsTitle: String? = null // 商品标题

    /**
     * convert does not touch these nested beans, so each one needs its own convert call.
     */
    var wechatFriend: ShareBean? = null // 微信好友

    var wechatPyq: ShareBean? = null // 微信朋友圈

    var qqFriend: ShareBean? = null // qq好友

    var qqZone: ShareBean? = null // qq空间

    var sina: ShareBean? = null // 新浪微博

    /**
     * Calling this twice decodes twice: "%2520" becomes "%20" on the first call and a space on the
     * second. A malformed escape makes URLDecoder throw IllegalArgumentException.
     */
    fun convert(): ShareBean {
        if (!shareTitle.isNullOrEmpty()) {
            shareTitle = URLDecoder.decode(shareTitle, "UTF-8")
        }
        if (!shareContent.isNullOrEmpty()) {
            shareContent = URLDecoder.decode(shareContent, "UTF-8")
        }
        return this
    }

    fun getActualTitle(default: String): String {
        return if (shareTitle.isNullOrEmpty()) {
            default
        } else {
            shareTitle!!
        }
    }

    fun getActualContent(default: String): String {
        return if (shareContent.isNullOrEmpty()) {
            default
        } else {
            shareContent!!
        }
    }
}
