/*
 * Runs a WeChat or QQ login through the UMeng social SDK and gives the caller a flat map of user
 * fields. The public wx and qq entry points both delegate to one private login routine. That
 * routine asks UMShareAPI for platform user info with authorization turned on. Results arrive
 * asynchronously on a UMAuthListener. Non-null data is copied into a HashMap under the app's own
 * key names and passed to succeed with a LoginViewModel platform constant. Cancel, null data or an
 * error reach failed with a user-facing Chinese message.
 */
package com.bralavia.jiaoyihu.app.third.umeng

import android.app.Activity
import android.text.TextUtils

import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import com.bralavia.jiaoyihu.app.pagers.login.LoginViewModel
import com.bralavia.jiaoyihu.app.utils.printLog

object UMengLogin {

    /**
     * Keys read from the SDK result; the output map writes these six fields under the same
     * spellings.
     */
    const val UNION_ID = "unionid"
    const val OPEN_ID = "openid"
    const val ACCESS_TOKEN = "accessToken"
    const val REFRESH_TOKEN = "refreshToken"
    const val CITY = "city"
    const val GENDER = "gender"


    /**
     *  succeed 的第一个参数:           1:   QQ  2: 微信
     */
    private fun login(
        activity: Activity,
        platform: SHARE_MEDIA,
        succeed: (
            Int,
            Map<String, Any>
        ) -> Unit,
        failed: (String) -> Unit
    ) {
        val umShareAPI = UMShareAPI.get(activity)

        val thirdConfig = UMShareConfig()

        //如果要获取微信的 用户unionId
        thirdConfig.isNeedAuthOnGetUserInfo = true
        // Set before getPlatformInfo so the config is in effect for this request.
        umShareAPI.setShareConfig(thirdConfig)

        // Returns at once; the outcome reaches succeed or failed only through the listener
        // callbacks below.
        umShareAPI.getPlatformInfo(activity, platform, object : UMAuthListener {
            override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                failed("取消登录")
            }

            @Suppress("UNCHECKED_CAST")
            override fun onComplete(
                platform: SHARE_MEDIA,
                action: Int,
                data: Map<String, String>?
            ) {
                if (data != null) {
                    val accessToken = data[ACCESS_TOKEN]
                    val refreshToken = data[REFRESH_TOKEN]
                    val unionId = data[UNION_ID]
                    val openId = data[OPEN_ID]

                    val city = data[CITY]

                    val sex = data[GENDER]
                    // These three are read by literal key and renamed to nickName, expiresIn and
                    // avatarUrl in the output.
                    val nickname = data["screen_name"]
                    val expires = data["expiration"]
                    val photo = data["iconurl"]

                    // Values may be null when the platform does not return them
                    val map = HashMap<String, Any?>()
                    map["accessToken"] = accessToken
                    map["refreshToken"] = refreshToken
                    map["unionid"] = unionId
                    map["openid"] = openId
                    map["city"] = city
                    // Only the exact string 男 gives "0"; 女, any other value, or null when gender
                    // is missing all give "1".
                    map["gender"] = if (sex == "男") "0" else "1"
                    map["nickName"] = nickname
                    map["expiresIn"] = expires
                    map["avatarUrl"] = photo

                    //userPlatformId;           2:   QQ  3: 微信
                    val userPlatformId = when (platform) {
                        // This numbering (2 QQ, 3 WeChat) is separate from the first succeed
                        // argument. wx and qq pass only these two platforms, so they never reach
                        // the throwing branch.
                        SHARE_MEDIA.QQ -> 2
                        SHARE_MEDIA.WEIXIN -> 3
                        else -> throw IllegalArgumentException()
                    }
                    map["userPlatformId"] = userPlatformId

                    when (platform) {
                        SHARE_MEDIA.WEIXIN -> {
                            // The cast is unchecked, so entries can still be null at runtime even
                            // though the declared value type is Any.
                            succeed(LoginViewModel.PLATFORM_WX, map as Map<String, Any>)
                        } SHARE_MEDIA.QQ -> {
                            succeed(LoginViewModel.PLATFORM_QQ, map as Map<String, Any>)
                        }
                        else -> {
                        }
                    }

                } else {
                    failed("授权失败，请重新登录")
                }
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable?) {
                // Only WeChat errors whose message contains 2008 get the WeChat-not-installed
                // text. QQ errors, a null throwable or an empty message all fall through to the
                // generic retry message.
                if (platform == SHARE_MEDIA.WEIXIN) {
                    if (t != null && !TextUtils.isEmpty(t.message)) {
                        if(t.message!!.contains("2008")){
                            failed("未安装微信")
                            // Returning here stops failed from being called a second time with the
                            // generic message.
                            return
                        }
                    }
                }
                failed("授权失败，请重新登录")
            }

            override fun onStart(platform: SHARE_MEDIA) {
                printLog()
            }
        })
    }

    /**
     * WeChat login; on success, succeed receives LoginViewModel.PLATFORM_WX and the user map.
     */
    fun wx(
        activity: Activity,
        succeed: (
            Int,
            Map<String, Any>
        ) -> Unit,
        failed: (String) -> Unit
    ) {
        login(
            activity,
            SHARE_MEDIA.WEIXIN,
            succeed = succeed,
            failed = failed
        )
    }

    /**
     * QQ login; on success, succeed receives LoginViewModel.PLATFORM_QQ and the user map.
     */
    fun qq(
        activity: Activity,
        succeed: (
            Int,
            Map<String, Any>
        ) -> Unit,
        failed: (String) -> Unit
    ) {
        login(
            activity,
            SHARE_MEDIA.QQ,
            succeed = succeed,
            failed = failed
        )
    }
}
