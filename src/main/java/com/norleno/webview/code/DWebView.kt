package com.norleno.webview.code

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.norleno.basic.lib.utils.global.func.runOnUiThread
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * A WebView whose page calls the public `web_*` methods of the objects given to addJavascriptObject:
 * `dwebview.call(name, JSON.stringify({data: arg}), callbackId)`. A method with a DWebViewJsCallback as
 * second parameter answers through `window.dwebviewCallback(callbackId, value)`.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class DWebView : WebView {

    private val javascriptObjects = ArrayList<Any>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(Bridge(), BRIDGE_NAME)
    }

    fun addJavascriptObject(obj: Any) {
        javascriptObjects.add(obj)
    }

    /**
     * Calls the page function method with args; its return value reaches handler.onValue.
     */
    fun callHandler(method: String, args: Array<Any>, handler: DWebViewNativeCallback?) {
        val params = JSONArray(args.toList()).toString().removeSurrounding("[", "]")
        runOnUiThread {
            evaluateJavascript("$method($params)") { handler?.onValue(it) }
        }
    }

    inner class Bridge {
        /**
         * Returns false when no object has a public method of that name.
         */
        @JavascriptInterface
        fun call(method: String, argJson: String?, callbackId: Int): Boolean {
            val arg = argJson?.let { (JSONTokener(it).nextValue() as? JSONObject)?.opt("data") }
            for (obj in javascriptObjects) {
                val target = obj.javaClass.methods.firstOrNull { it.name == method } ?: continue
                if (target.parameterTypes.size == 2) {
                    target.invoke(obj, arg, object : DWebViewJsCallback {
                        override fun complete(retValue: Any?) = answer(callbackId, retValue, true)
                        override fun setProgressData(value: Any?) = answer(callbackId, value, false)
                        override fun complete() = answer(callbackId, null, true)
                    })
                } else {
                    target.invoke(obj, arg)
                }
                return true
            }
            return false
        }
    }

    private fun answer(callbackId: Int, value: Any?, complete: Boolean) {
        val json = JSONObject().put("data", value ?: JSONObject.NULL).put("complete", complete)
        runOnUiThread {
            evaluateJavascript("window.dwebviewCallback && window.dwebviewCallback($callbackId, $json)", null)
        }
    }

    companion object {
        const val BRIDGE_NAME = "dwebview"
    }
}
