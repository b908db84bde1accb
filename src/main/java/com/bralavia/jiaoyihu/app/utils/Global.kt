/*
 * Holds app-wide helpers: a lateinit application that must be assigned before packageManager,
 * initPush or initUMeng are read, a main-thread dispatcher, JSON and time helpers, debug logging,
 * and two dialogs. The policy dialog gates the third-party SDKs. Agreeing stores IS_AGREE_POLICY =
 * 1 through SP and then calls initUMeng and initPush, which both read that flag. Until the flag is
 * set, initPush returns without work and initUMeng only pre-initialises analytics.
 */
package com.bralavia.jiaoyihu.app.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.bralavia.jiaoyihu.app.App
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.utils.extension.createView
import com.bralavia.jiaoyihu.app.utils.extension.invisible
import com.bralavia.jiaoyihu.app.utils.extension.visible
import org.json.JSONObject

/**
 * Must be assigned before any member that reads it; reading it earlier throws
 * UninitializedPropertyAccessException.
 */
lateinit var application: Application

val packageManager: PackageManager get() = application.packageManager

/**
 * Bound to the main looper, so posted actions run on the UI thread whichever thread posts them.
 */
private val handler = Handler(Looper.getMainLooper())

/**
 * On the main thread the action runs at once, before this call returns; from any other thread it
 * is queued and runs later.
 */
fun runOnUiThread(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        action()
    } else {
        handler.post(action)
    }
}

val gson = Gson()

/**
 * A repeated key keeps its last value, and org.json drops a key whose value is null; for example,
 * jsonObjectOf("a" to 1, "b" to null) gives {"a":1}.
 */
fun jsonObjectOf(vararg pair: Pair<String, Any?>): String {
    return JSONObject().apply {
        for (p in pair) {
            put(p.first, p.second)
        }
    }.toString()
}

/**
 * Integer division truncates, so 12345678 ms gives "12345".
 */
fun currentTimeSeconds(): String {
    return (System.currentTimeMillis() / 1000).toString()
}

/**
 * agreeAction runs only through the agree view and only after the dialog is dismissed; the
 * disagree view just dismisses.
 */
fun Activity.showRequestPermissionDialog(agreeAction: () -> Unit) {
    val builder = AlertDialog.Builder(this)
    val content = R.layout.dialog_permission_tips.createView()
    val agreeView: TextView = content.findViewById(R.id.tvAgree)
    val disagreeView: TextView = content.findViewById(R.id.tvDisagree)
    builder.setView(content)
    val dialog = builder.show()
    // An empty drawable replaces the default window frame, so only the inflated layout's own
    // background is drawn.
    dialog.window?.setBackgroundDrawable(BitmapDrawable())
    agreeView.setOnClickListener {
        dialog.dismiss()
        agreeAction()
    }
    disagreeView.setOnClickListener {
        dialog.dismiss()
    }
}

fun printLog(msg: String = "") {
    // The class and method logged come from the first frame below this function and its
    // default-argument bridge printLog$default.
    val ste = Throwable().stackTrace.first { !it.methodName.startsWith("printLog") }
    Log.d("tag_jiaoyihu", "${ste.className} ${ste.methodName} is invoked message: $msg")
}

/**
 * 显示用户协议弹窗
 * @param context Context
 */
fun showPolicyTips(context: Context, listener: DialogInterface.OnDismissListener?) {
    // The dialog is not cancelable, so it closes only through one of its two text views, and both
    // of them dismiss it.
    val builder = AlertDialog.Builder(context)
    val content = R.layout.dialog_tips.createView()
    val webView: WebView = content.findViewById(R.id.webView)
    val ivBack: ImageView = content.findViewById(R.id.ivBack)
    val agreeView: TextView = content.findViewById(R.id.tvAgree)
    val disagreeView: TextView = content.findViewById(R.id.tvDisagree)
    webView.settings.javaScriptEnabled = true
    webView.settings.domStorageEnabled = true
    webView.settings.userAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_2_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.90 Safari/537.36"
    webView.isHorizontalScrollBarEnabled = false
    webView.loadUrl("file:///android_asset/tips.html")
    // Any link followed inside the page reveals the back button; returning the superclass result
    // lets the WebView load the link itself.
    webView.webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            ivBack.visible()
            return super.shouldOverrideUrlLoading(view, request)
        }
    }
    webView.webChromeClient = WebChromeClient()
    builder.setCancelable(false)
    builder.setView(content)
    val dialog = builder.show()
    dialog.window?.setBackgroundDrawable(BitmapDrawable())
    // Steps back one page and hides the button once there is no history left, so it is shown only
    // while a previous page exists.
    ivBack.setOnClickListener {
        if (webView.canGoBack()) {
            webView.goBack()
            if (!webView.canGoBack()) {
                ivBack.invisible()
            }
        }
    }
    // The listener fires on either choice, because agree and disagree both dismiss.
    dialog.setOnDismissListener(listener)
    agreeView.setOnClickListener {
        dialog.dismiss()
        // The flag is written before the SDK calls because both of them read it to decide how far
        // to initialise.
        SP.saveSync("IS_AGREE_POLICY", 1)
        initUMeng()
        initPush()
    }
    disagreeView.setOnClickListener {
        dialog.dismiss()
    }
}

/**
 * 初始化推送
 */
fun initPush() {
    // Does nothing until the policy flag is set, so calling it at startup before agreement is
    // harmless.
    val isAgree = SP.read("IS_AGREE_POLICY", 0)
    if (isAgree == 0) return
    // Configuration and registration run on a new background thread; on success the token is
    // stored under PUSH_TOKEN, and on failure the error is only logged.
    Thread {
        XGPushConfig.enableDebug(application, false)
        XGPushConfig.enablePullUpOtherApp(application, false)
        XGPushConfig.setMiPushAppId(application, "YOUR_MIPUSH_APP_ID")
        XGPushConfig.setMiPushAppKey(application, "YOUR_MIPUSH_APP_KEY")
        XGPushConfig.setMzPushAppId(application, "YOUR_MZPUSH_APP_ID")
        XGPushConfig.setMzPushAppKey(application, "YOUR_MZPUSH_APP_KEY")
        XGPushConfig.setOppoPushAppId(application, "YOUR_OPPOPUSH_APP_ID")
        XGPushConfig.setOppoPushAppKey(application, "YOUR_OPPOPUSH_APP_KEY")
        // Turns on the vendor channels whose ids and keys were set just above.
        XGPushConfig.enableOtherPush(application, true)
        XGPushManager.registerPush(application, object : XGIOperateCallback {
            override fun onSuccess(data: Any, flag: Int) {
                Log.d("TPush", "注册成功，设备token为：$data")
                SP.save("PUSH_TOKEN", data.toString())
            }

            override fun onFail(data: Any, errCode: Int, msg: String) {
                Log.d("TPush", "注册失败，错误码：$errCode,错误信息：$msg")
            }
        })
    }.start()
}

/**
 * 初始化友盟
 */
fun initUMeng() {
    // Before agreement only preInit runs. After it, the social platform keys are registered and
    // then the full init runs, so this can be called once at startup and again after the user
    // agrees.
    val isAgree = SP.read("IS_AGREE_POLICY", 0)
    if (isAgree == 0) {
        UMConfigure.preInit(application, "YOUR_UMENG_APP_KEY", App.channelId())
    } else {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com")
        UMConfigure.init(application, "YOUR_UMENG_APP_KEY", App.channelId(), UMConfigure.DEVICE_TYPE_PHONE, "")
        UMConfigure.setLogEnabled(false)
        UMConfigure.setProcessEvent(true)
    }
}
