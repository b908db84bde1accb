/*
 * Runs one-tap phone-number login through the PhoneNumberAuthHelper singleton. openLoginPage
 * registers a token listener, sets the secret, styles the page with FullPortConfig, installs a
 * click listener and then asks for a token. Each outcome reaches the caller through one action
 * callback, whose first argument is 0 for token results and 1 for the switch button.
 * isPrivacyChecked is reset on each open and updated from checkbox clicks.
 */
package com.bralavia.jiaoyihu.app.utils

import android.app.Activity
import android.content.Context
import com.mobile.auth.gatewayauth.AuthUIControlClickListener
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.bralavia.jiaoyihu.app.bean.AuthInfo
import com.bralavia.jiaoyihu.app.pagers.auth.FullPortConfig
import com.bralavia.jiaoyihu.app.pagers.web.WebViewFragment
import org.json.JSONObject

object AuthLogin {

    var isPrivacyChecked: Boolean = false

    fun openLoginPage(
        context: Activity,
        authInfo: AuthInfo,
        webFragment: WebViewFragment?,

        action: (code: Int?, value: String?, msg: String?, result: String?) -> Unit
    ) {
        // Cleared so a checkbox state from an earlier page does not carry into this session.
        isPrivacyChecked = false
        val instance = PhoneNumberAuthHelper.getInstance(context, null)
        instance.setAuthListener(object : TokenResultListener {
            override fun onTokenFailed(status: String?) {
                val result = TokenRet.fromJson(status)
                action.invoke(0, result.code, result.msg, result.token)
                instance.quitLoginPage() //登录完成后，调用此接口关闭授权页
                // Detaching the listener stops later SDK results from calling this action again.
                instance.setAuthListener(null)
            }

            // 获取token成功回调
            override fun onTokenSuccess(status: String?) {
                val token = TokenRet.fromJson(status)
                // These two codes return early: the action is not called, the page stays open and
                // the listener stays attached; "600001" also marks webFragment for one-key login.
                when (token.code) {
                    "600024" -> {
                        return
                    }
                    "600001" -> {
                        //当前唤起授权页成功
                        webFragment?.setOneKeyLogin(true)
                        return
                    }
                }
                action.invoke(0, token.code, token.msg, token.token)
                instance.quitLoginPage() //登录完成后，调用此接口关闭授权页
                instance.setAuthListener(null)
            }
        })
        instance.setAuthSDKInfo(authInfo.authSecret)
        instance.checkEnvAvailable(2)
        var builder = FullPortConfig(context, this, authInfo, instance, action)
        builder.configAuthPage()
        instance.setUIClickListener(object : AuthUIControlClickListener {
            override fun onClick(code: String?, context: Context?, jsonString: String) {
                when (code) {
                    //checked event
                    "700003" -> {
                        val jsonObject = JSONObject(jsonString)
                        // Reads the checkbox state from the click's JSON payload; getBoolean
                        // throws JSONException if "isChecked" is absent.
                        isPrivacyChecked = jsonObject.getBoolean("isChecked")
                    }
                    //点击切换按钮
                    "700001" -> {
                        action.invoke(1, null, null, null)
                    }
                }
            }
        })
        // Called last so both listeners and the page config are in place before any token result
        // arrives.
        instance.getLoginToken(context, 5000)
    }
}
