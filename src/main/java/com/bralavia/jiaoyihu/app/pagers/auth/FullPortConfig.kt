/*
 * Configures the full-screen portrait page of the phone-number one-click login SDK held by
 * phoneNumberAuthHelper. configAuthPage first clears earlier custom registrations. It then
 * inflates a custom layout whose buttons report to the caller through action and close the page.
 * Finally it sets the SDK's texts, colors, offsets, privacy links and orientation.
 */
package com.bralavia.jiaoyihu.app.pagers.auth

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.bean.AuthInfo
import com.bralavia.jiaoyihu.app.utils.AuthLogin
import com.bralavia.jiaoyihu.app.utils.Common
import com.bralavia.jiaoyihu.app.utils.extension.showToast

/**
 * action receives a code and three optional strings. This class passes only 1 for tv_switch, 2 for
 * qq and 3 for wx, always with all three strings null.
 */
class FullPortConfig(
    val activity: Activity,
    val authLogin: AuthLogin,
    private val authInfo: AuthInfo,
    private val phoneNumberAuthHelper: PhoneNumberAuthHelper,
    val action: (Int, String?, String?, String?) -> Unit
) {

    fun configAuthPage() {
        // Removing earlier registrations first keeps repeated calls from stacking duplicate custom
        // layouts or views on the helper.
        phoneNumberAuthHelper.removeAuthRegisterXmlConfig()
        phoneNumberAuthHelper.removeAuthRegisterViewConfig()
        // API 26 alone uses BEHIND, which takes the orientation of the activity underneath instead
        // of requesting one. Android 8.0 throws when a translucent activity asks for a fixed
        // orientation. Every other level locks to portrait, upright or upside-down by sensor.
        val orientation = if (Build.VERSION.SDK_INT == 26) {
            ActivityInfo.SCREEN_ORIENTATION_BEHIND
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        phoneNumberAuthHelper.addAuthRegisterXmlConfig(
            AuthRegisterXmlConfig.Builder().setLayout(R.layout.activity_auth_login,
                object : AbstractPnsViewDelegate() {
                    override fun onViewCreated(view: View) {

                        // Back only closes the page and does not call action.
                        findViewById(R.id.btn_back).setOnClickListener {
                            phoneNumberAuthHelper.quitLoginPage()
                        }
                        findViewById(R.id.tv_switch).setOnClickListener {
                            // action runs before quitLoginPage, so the callback fires while the
                            // page is still open.
                            action(1,null,null,null)
                            phoneNumberAuthHelper.quitLoginPage()
                        }
                        findViewById(R.id.qq).setOnClickListener{
                            // qq and wx act only when authLogin reports the privacy box as
                            // checked. Otherwise a toast asks the user to accept the terms of
                            // service, and the page stays open.
                            if (authLogin.isPrivacyChecked()){
                                action(2,null,null,null)
                                phoneNumberAuthHelper.quitLoginPage()
                            }else{
                                "请同意服务条款".showToast()
                            }
                        }
                        findViewById(R.id.wx).setOnClickListener{
                            if (authLogin.isPrivacyChecked()){
                                action(3,null,null,null)
                                phoneNumberAuthHelper.quitLoginPage()
                            }else{
                                "请同意服务条款".showToast()
                            }
                        }
                    }
                }).build()
        )

        // setPrivacyState(false) starts the privacy checkbox unticked, and the two agreement links
        // come from authInfo. Vertical offsets and the login button height are converted from dp
        // to pixels through Common.dp2px, while the size setters ending in Dp take dp directly.
        // The checkbox images and the button background are given as drawable names rather than
        // resource ids.
        phoneNumberAuthHelper.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setAppPrivacyOne("《交易虎用户协议》", authInfo.agreementUrl)
                .setAppPrivacyTwo("《隐私政策》", authInfo.privacyUrl)
                .setPrivacyTextSize(13)
                .setPrivacyMargin(40)
                .setAppPrivacyColor(
                    Color.parseColor("#666666"),
                    Color.parseColor("#FD802C")
                )
                .setNavHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setSwitchAccHidden(false)
                .setSwitchAccTextColor(Color.parseColor("#333333"))
                .setSwitchAccTextSize(15)
                .setSwitchAccText("其他号码登录")
                .setSwitchOffsetY(Common.dp2px(activity, 120.0f))
                .setPrivacyState(false)
                .setProtocolGravity(Gravity.LEFT)
                .setCheckboxHidden(false)
                .setLightColor(true)
                .setCheckBoxHeight(18)
                .setCheckBoxWidth(18)
                .setCheckedImgPath("ic_option_selected")
                .setUncheckedImgPath("ic_option_unselected")
                .setWebViewStatusBarColor(Color.WHITE)
                .setWebNavColor(Color.WHITE)
                .setWebNavTextColor(Color.parseColor("#333333"))
                .setWebSupportedJavascript(true)
                .setStatusBarColor(Color.WHITE)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
                .setWebNavTextSizeDp(20)
                .setNumberSizeDp(28)
                .setNumberColor(Color.parseColor("#333333"))
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setNumFieldOffsetY(Common.dp2px(activity, 45.0f))
                .setPrivacyOffsetY(Common.dp2px(activity, 79.0f))
                .setLogBtnTextSizeDp(16)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnHeight(Common.dp2px(activity, 16.0f))
                .setLogBtnOffsetY(Common.dp2px(activity, 100.0f))
                .setLogBtnBackgroundPath("shape_auth_login_bg")
                .setScreenOrientation(orientation)
                .create()
        )
    }
}
