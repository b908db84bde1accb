/*
 * Starts a QQ or WeChat sign-in through UMengLogin and reports the outcome as observable state.
 * login passes both private callbacks to UMengLogin. On success the platform code and the returned
 * map, serialised to a JSON string, go to otherLoginResultLiveData, and the status becomes
 * LOGIN_SUCCEED. On failure the message is shown as a toast and the status becomes LOGIN_FAILED.
 * The init block seeds NOT_LOGIN and false so observers receive a value straight away, and the two
 * reset methods restore those starting values.
 */
package com.bralavia.jiaoyihu.app.pagers.login

import android.app.Activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.alibaba.fastjson.JSON
import com.bralavia.jiaoyihu.app.base.BaseViewModel
import com.bralavia.jiaoyihu.app.third.umeng.UMengLogin
import com.bralavia.jiaoyihu.app.utils.extension.showToast

class LoginViewModel : BaseViewModel() {

    companion object {
        const val PLATFORM_QQ = 1
        const val PLATFORM_WX = 2
    }

    /**
     *  登录之后的状态（NOT_LOGIN未登录，LOGIN需要登录，LOGIN_BIND_PHONE 是否需要绑定手机号; LOGIN_FAILED 登录失败,LOGIN_SUCCEED 登录成功）
     */
    enum class LoginStatus {
        NOT_LOGIN,
        LOGIN,
        LOGIN_BIND_PHONE,
        LOGIN_FAILED,
        LOGIN_SUCCEED
    }

    private val _loginLiveData = MutableLiveData<LoginStatus>()
    val loginLiveData: LiveData<LoginStatus> get() = _loginLiveData
    private val _logoutLiveData = MutableLiveData<Boolean>()
    val logoutLiveData: LiveData<Boolean> get() = _logoutLiveData

    /**
     * 第三方登录数据返回
     */
    val otherLoginResultLiveData = MutableLiveData<Array<Any>>()

    init {
        _loginLiveData.value = LoginStatus.NOT_LOGIN
        _logoutLiveData.value = false
    }

    /**
     * 三方登录成功回调函数
     */
    private val loginSucceedCallback: (type: Int, map: Map<String, Any>) -> Unit = { type, map ->
        //登录成功，Android不再操作
        otherLoginResultLiveData.value = arrayOf(type, JSON.toJSONString(map))
        _loginLiveData.value = LoginStatus.LOGIN_SUCCEED
    }

    /**
     *  三方登录失败回调函数
     */
    private val loginFailedCallback: (msg: String) -> Unit = { msg ->
        msg.showToast()
        _loginLiveData.value = LoginStatus.LOGIN_FAILED
    }

    /**
     * 第三方登录
     */
    fun login(activity: Activity, platform: Int) {
        //发起请求，等待回调
        if (platform == PLATFORM_QQ) {//QQ登录
            // A platform value other than PLATFORM_QQ or PLATFORM_WX matches neither branch, so no
            // request is made and the status does not change.
            UMengLogin.qq(
                activity,
                loginSucceedCallback, loginFailedCallback
            )
        } else if (platform == PLATFORM_WX) {//微信登录
            UMengLogin.wx(
                activity,
                loginSucceedCallback, loginFailedCallback
            )
        }
    }

    /**
     * Sets the status back to NOT_LOGIN, the same value init gives it.
     */
    fun resetLoginStatus() {
        _loginLiveData.value = LoginStatus.NOT_LOGIN
    }

    fun resetLogoutStatus() {
        _logoutLiveData.value = false
    }
}
