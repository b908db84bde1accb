/*
 * Native handlers that web pages can call: closing or going back, copying text, reading and
 * writing SP key-value data, exiting the process, and opening system settings or external URLs.
 * Only this module can set webContainerView, which web_closeWindow uses, while web_getValueForKey
 * replies through its DWebViewJsCallback.
 */
package com.norleno.webview.api

import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.norleno.basic.lib.sharepreference.SP
import com.norleno.basic.lib.utils.extension.func.finishActivity
import com.norleno.basic.lib.utils.global.attr.application
import com.norleno.basic.lib.utils.global.func.copyText
import com.norleno.basic.lib.utils.global.func.runOnUiThread
import com.norleno.webview.WebContainerView
import com.norleno.webview.code.DWebViewJsCallback

import org.json.JSONObject

import kotlin.system.exitProcess

open class BaseWebViewApi {
  var webContainerView: WebContainerView? = null
    internal set

  /**
   * 关闭webView容器页面，或者返回前一页面
   */
  fun web_closeWindow(param: Any?) {
    // Only an explicit false tries goBack on the UI thread first, and finishes the activity if
    // goBack does not return true; any other value, null included, finishes at once.
    if (param == false) {
      runOnUiThread {
        if (webContainerView?.goBack() != true) {
          webContainerView?.finishActivity()
        }
      }
    } else {
      webContainerView?.finishActivity()
    }
  }

  /**
   * 复制文案
   */
  fun web_copyText(param: Any?) {
    copyText(param.toString())
  }

  /**
   * 读取持久化key-value 值
   */
  fun web_getValueForKey(param: Any?, handler: DWebViewJsCallback) {
    // A key with no saved string comes back as an empty string.
    handler.complete(SP.read(param.toString(), ""))
  }

  /**
   * 持久化保存key-value
   */
  fun web_saveKeyValue(param: Any?) {
    // Input that is not a JSONObject is ignored, and values of other types, such as nested objects
    // or arrays, are skipped.
    if (param is JSONObject) {
      for (key in param.keys()) {
        val value = param[key]
        when (value) {
          is Int -> SP.save(key, value)
          is Long -> SP.save(key, value)
          // JSON gives decimal numbers as Double; SP keeps them as Float.
          is Double -> SP.save(key, value.toFloat())
          is Boolean -> SP.save(key, value)
          is String -> SP.save(key, value)
        }
      }
    }
  }

  /**
   * 关闭应用，谨慎调用，必要时适用
   */
  fun web_killApplication(param: Any?) {
    exitProcess(0)
  }

  /**
   * 打开系统设置
   */
  fun web_openSystemSetting(param: Any?) {
    application.startActivity(Intent(Settings.ACTION_SETTINGS).apply {
      // NEW_TASK is needed because the application context is not an Activity.
      flags = Intent.FLAG_ACTIVITY_NEW_TASK
    })
  }

  /**
   * 打开第三方 app
   */
  fun web_openExternalURL(param: Any?) {
    application.startActivity(
      Intent(
        Intent.ACTION_VIEW,
        Uri.parse(param.toString())
      ).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })
  }
}
