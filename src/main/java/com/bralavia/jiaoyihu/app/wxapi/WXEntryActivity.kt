package com.bralavia.jiaoyihu.app.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * 微信分享回调页
 */
class WXEntryActivity : WXCallbackActivity()
