/*
 * Lets the user share a goods item to a social platform or copy its link. actionStart packs the
 * share data into an Intent, URL-decoding the text fields and adding one optional bean per
 * platform. getLayoutId reads the share type to pick one of three layouts, and initView fills the
 * title and screenshot views. onClick reads the extras again and hands them to the view model.
 * initEvent observes the view model's shareLiveData, showing a toast for each status and closing
 * the screen on cancel, failure or success.
 */
package com.bralavia.jiaoyihu.app.pagers.share

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.umeng.socialize.bean.SHARE_MEDIA
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.base.BaseViewModelActivity
import com.bralavia.jiaoyihu.app.bean.ShareSimpleBean
import com.bralavia.jiaoyihu.app.ui.WaitToast
import com.bralavia.jiaoyihu.app.utils.Common
import com.bralavia.jiaoyihu.app.utils.extension.loadImage
import com.bralavia.jiaoyihu.app.utils.extension.res2String
import com.bralavia.jiaoyihu.app.utils.extension.showToast
import com.bralavia.jiaoyihu.app.utils.extension.toUrl
import java.net.URLDecoder

class ShareActivity : BaseViewModelActivity<ShareViewModel>() {
    companion object {
        private const val EXTRA_GOODS_TITLE = "extra_goods_title"
        private const val EXTRA_SCREEN_SHOTS = "extra_screen_shots"
        private const val EXTRA_SHARE_CONTENT = "extra_share_content"
        private const val EXTRA_SHARE_TYPE = "extra_share_type"
        private const val EXTRA_SHARE_IMAGE_URL = "extra_image_url"
        private const val EXTRA_SHARE_TITLE = "extra_share_title"
        private const val EXTRA_SHARE_URL = "extra_share_url"
        private const val EXTRA_SHARE_MODEL_WEIXIN = "extra_share_model_weixin"
        private const val EXTRA_SHARE_MODEL_WEIXIN_CIRCLE = "extra_share_model_circle"
        private const val EXTRA_SHARE_MODEL_QQ = "extra_share_model_qq"
        private const val EXTRA_SHARE_MODEL_QZONE = "extra_share_model_qzone"
        private const val EXTRA_SHARE_MODEL_SINA = "extra_share_model_sina"
        const val SHARE_OWN_GOODS = 1
        const val SHARE_OWN_GOODS_PUBLISH = 2
        const val SHARE_OTHER_GOODS = 3

        /**
         * The share title, share content and goods title are stored only when non-empty, and are
         * URL-decoded as UTF-8 first. For example, "a%20b" becomes "a b", and "+" also becomes a
         * space. A malformed escape such as "%zz" makes URLDecoder throw. The share URL, image URL
         * and screenshots are stored as given, even when null. Each platform bean is stored, as
         * its convert() result, only when it is non-null. When a bean is absent, onClick falls
         * back to the default title and content.
         */
        fun actionStart(
            context: Context, shareType: Int, shareUrl: String?,
            shareTitle: String?, shareContent: String?, shareImageUrl: String?,
            goodsTitle: String?, screenshots: String?, wechatFriend:ShareSimpleBean?,
            wechatCircle:ShareSimpleBean?, qqFriend:ShareSimpleBean?,
            qqZone:ShareSimpleBean?,sina:ShareSimpleBean?
        ) {
            val intent = Intent(context, ShareActivity::class.java)
            intent.putExtra(EXTRA_SHARE_TYPE, shareType)
            intent.putExtra(EXTRA_SHARE_URL, shareUrl)
            intent.putExtra(EXTRA_SHARE_IMAGE_URL, shareImageUrl)
            intent.putExtra(EXTRA_SCREEN_SHOTS, screenshots)
            if (!shareTitle.isNullOrEmpty())
                intent.putExtra(EXTRA_SHARE_TITLE, URLDecoder.decode(shareTitle, "UTF-8"))
            if (!shareContent.isNullOrEmpty())
                intent.putExtra(EXTRA_SHARE_CONTENT, URLDecoder.decode(shareContent, "UTF-8"))
            if (!goodsTitle.isNullOrEmpty())
                intent.putExtra(EXTRA_GOODS_TITLE, URLDecoder.decode(goodsTitle, "UTF-8"))
            wechatFriend?.apply { intent.putExtra(EXTRA_SHARE_MODEL_WEIXIN,this.convert()) }
            wechatCircle?.apply { intent.putExtra(EXTRA_SHARE_MODEL_WEIXIN_CIRCLE,this.convert()) }
            qqFriend?.apply { intent.putExtra(EXTRA_SHARE_MODEL_QQ,this.convert()) }
            qqZone?.apply { intent.putExtra(EXTRA_SHARE_MODEL_QZONE,this.convert()) }
            sina?.apply { intent.putExtra(EXTRA_SHARE_MODEL_SINA,this.convert()) }
            context.startActivity(intent)
        }
    }

    /**
     * This starting value is replaced in getLayoutId. When the extra is missing there, the default
     * becomes SHARE_OWN_GOODS, not this value.
     */
    private var shareType = SHARE_OTHER_GOODS
    override fun getLayoutId(): Int {
        // Assigning the field here is a side effect that initView depends on, so getLayoutId must
        // run before initView.
        shareType = intent.getIntExtra(EXTRA_SHARE_TYPE, SHARE_OWN_GOODS)
        // SHARE_OWN_GOODS_PUBLISH (2) and any unrecognized value, such as 0 or 4, all get the
        // publish layout.
        return when (shareType) {
            SHARE_OWN_GOODS -> R.layout.activity_share_own_goods
            SHARE_OTHER_GOODS -> R.layout.activity_share_other_goods
            else -> R.layout.activity_share_own_publish_goods
        }

    }

    override fun getViewModelClass(): Class<ShareViewModel> {
        return ShareViewModel::class.java
    }

    override fun initView() {
        // The header uses the goods title and the screenshots extra, not the share title and share
        // image URL that onClick sends to the platforms.
        val shareTitle = intent.getStringExtra(EXTRA_GOODS_TITLE)
        val shareImageUrl = intent.getStringExtra(EXTRA_SCREEN_SHOTS)

        // the other-goods layout has no title or screenshot views
        if (shareType != SHARE_OTHER_GOODS) {
            val tvTitle = findViewById<TextView>(R.id.tvTitle)
            tvTitle.text = shareTitle
            val ivScreenshots = findViewById<ImageView>(R.id.ivScreenshots)
            ivScreenshots.loadImage(shareImageUrl.toUrl())
        }
    }

    override fun initEvent() {
        // Null values are ignored. CANCEL, FAILED and SUCCEED each show a toast and then finish
        // the activity. START only shows a "sharing" toast and leaves the screen open until a
        // final status arrives.
        viewModel.shareLiveData.observe(this, Observer {
            it?.let {
                when (it) {
                    ShareViewModel.ShareStatus.CANCEL -> {
                        WaitToast.show(this, R.string.already_cancel_share.res2String(), WaitToast.WAIT_TOAST_WARNING)
                        finish()
                    }
                    ShareViewModel.ShareStatus.FAILED -> {
                        // For failures, the toast text is the status object's own message rather
                        // than a string resource.
                        WaitToast.show(this, it.message, WaitToast.WAIT_TOAST_WARNING)
                        finish()
                    }
                    ShareViewModel.ShareStatus.SUCCEED -> {
                        WaitToast.show(this, R.string.share_succeed.res2String(), WaitToast.WAIT_TOAST_SUCCESS)
                        finish()
                    }
                    ShareViewModel.ShareStatus.START -> WaitToast.show(this, R.string.sharing.res2String(), WaitToast.WAIT_TOAST_NORMAL)
                }
            }
        })
    }

    /**
     * The extras are read again on every click. The title and content are the already-decoded
     * values, or null when they were empty at launch.
     */
    fun onClick(view: View) { val title = intent.getStringExtra(EXTRA_SHARE_TITLE)
        val content = intent.getStringExtra(EXTRA_SHARE_CONTENT)
        val picture = intent.getStringExtra(EXTRA_SHARE_IMAGE_URL)
        val url = intent.getStringExtra(EXTRA_SHARE_URL)
        when (view.id) {
            R.id.ly_share_copy_link -> {//复制链接
                // The link is copied even if the URL extra is null, and the screen closes straight
                // away without waiting on the view model.
                Common.copyTextToBoard(url, true)
                finish()
            }
            R.id.ly_share_weichat ->{//微信
                // The cast yields null when no WeChat bean was passed at launch.
                val simpleBean = intent.getSerializableExtra(EXTRA_SHARE_MODEL_WEIXIN) as ShareSimpleBean?
                simpleBean?.let {
                    // The bean's getActualTitle and getActualContent receive the default title and
                    // content, and whatever they return is what gets shared.
                    val titleWeChat = it.getActualTitle(title)
                    val contentWeChat = it.getActualContent(content)
                    // With no bean, the unmodified title and content are shared. The picture and
                    // URL are the same in both branches.
                    viewModel.share(SHARE_MEDIA.WEIXIN, this,picture,url,titleWeChat,contentWeChat) }?:let {
                    viewModel.share(SHARE_MEDIA.WEIXIN, this,picture,url,title,content) }
            }
            R.id.ly_share_weichat_circle ->{//微信朋友圈
                // WeChat Moments follows the same override-or-default pattern as the WeChat
                // branch, using its own extra.
                val simpleBean = intent.getSerializableExtra(EXTRA_SHARE_MODEL_WEIXIN_CIRCLE) as ShareSimpleBean?
                simpleBean?.let {
                    val titleCircle = it.getActualTitle(title)
                    val contentCircle = it.getActualContent(content)
                    viewModel.share(SHARE_MEDIA.WEIXIN_CIRCLE, this,picture,url,titleCircle,contentCircle) }?:let {
                    viewModel.share(SHARE_MEDIA.WEIXIN_CIRCLE, this,picture,url,title,content) }
            }
            R.id.ly_share_qq ->{//分享QQ
                // The QQ, QZone and Sina branches repeat the same pattern, each reading its own
                // bean extra.
                val simpleBean = intent.getSerializableExtra(EXTRA_SHARE_MODEL_QQ) as ShareSimpleBean?
                simpleBean?.let {
                    val titleQQ = it.getActualTitle(title)
                    val contentQQ = it.getActualContent(content)
                    viewModel.share(SHARE_MEDIA.QQ, this,picture,url,titleQQ,contentQQ) }?:
                    viewModel.share(SHARE_MEDIA.QQ, this,picture,url,title,content)
            }
            R.id.ly_share_qzone ->{//QQ 空间
                val simpleBean = intent.getSerializableExtra(EXTRA_SHARE_MODEL_QZONE) as ShareSimpleBean?
                simpleBean?.let {
                    val titleQQZone = it.getActualTitle(title)
                    val contentQQZone = it.getActualContent(content)
                    viewModel.share(SHARE_MEDIA.QZONE, this,picture,url,titleQQZone,contentQQZone) }?:
                    viewModel.share(SHARE_MEDIA.QZONE, this,picture,url,title,content)
            }
            R.id.ly_share_sina_weibo ->{//新浪微博
                val simpleBean = intent.getSerializableExtra(EXTRA_SHARE_MODEL_SINA) as ShareSimpleBean?
                simpleBean?.let {
                    val titleSina = it.getActualTitle(title)
                    val contentSina = it.getActualContent(content)
                    viewModel.share(SHARE_MEDIA.SINA, this,picture,url,titleSina,contentSina) }?:
                    viewModel.share(SHARE_MEDIA.SINA, this,picture,url,title,content)
            }
            // Baidu Tieba is not handled by the view model. Tapping it only shows a "not
            // supported" toast and closes the screen.
            R.id.ly_share_baidu_postbar ->{//百度贴吧
                R.string.not_support.showToast()
                finish()
            }
        }
    }
}
