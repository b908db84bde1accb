/*
 * Shows a BaseWebViewFragment in rvRoot and passes it a fixed https address under the "URL"
 * argument key.
 */
package com.norleno.webview

import android.os.Bundle

import com.norleno.basic.lib.application.base.BaseActivity

class WebViewActivity : BaseActivity(){
    override fun getLayoutId(): Int = R.layout.activity_web_view

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // replace drops any fragment already in rvRoot, so a recreated activity does not end up
        // with stacked copies.
        supportFragmentManager.beginTransaction().replace(R.id.rvRoot, BaseWebViewFragment().apply {
            arguments = Bundle().apply {
                putString("URL", "https://www.baidu.com")
            }
        }).commit()
    }
}
