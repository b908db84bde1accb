package com.bralavia.jiaoyihu.app.pagers.web

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.bralavia.jiaoyihu.app.App
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.constant.env
import com.bralavia.jiaoyihu.app.manager.SyncManager
import com.bralavia.jiaoyihu.app.repo.store.SidStore
import com.bralavia.jiaoyihu.app.ui.view.TitleView
import com.bralavia.jiaoyihu.app.utils.extension.visible
import com.bralavia.jiaoyihu.app.utils.runOnUiThread
import com.norleno.webview.BaseWebViewFragment
import com.norleno.webview.WebContainerView

/**
 * A web page of env.webDomain, sent with the sid cookie and, when logged in, the token cookie.
 * Arguments: "URL", "title" shows the TitleView, "titleName" a fixed title (else the page's own),
 * "back" its back button and menu.
 * While the view lives it reloads, on the main thread, when SyncManager reports a new token.
 */
open class WebViewFragment : BaseWebViewFragment(), SyncManager.H5Callback {

    companion object {
        fun newInstance(url: String, needTitle: Boolean = true, back: Boolean = false): WebViewFragment {
            val fragment = WebViewFragment()
            fragment.arguments = Bundle().apply {
                putString(URL, url)
                putBoolean("title", needTitle)
                putBoolean("back", back)
            }
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_web

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = arguments ?: Bundle()
        val titleName = arguments.getString("titleName")
        val titleView = view.findViewById<TitleView>(R.id.titleView)
        initialize(webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                if (titleName == null) titleView.setTitle(title)
            }
        })
        val token = if (App.isLogin()) arrayOf("token=" + App.token) else emptyArray()
        cookie(env.webDomain, "sid=" + SidStore.getInstance().sid(), *token)
        super.onViewCreated(view, savedInstanceState)
        if (arguments.getBoolean("title", false)) {
            titleView.visible()
            titleName?.let { titleView.setTitle(it) }
        }
        if (arguments.getBoolean("back", false)) {
            titleView.enableBack(activity)
            titleView.leftImageView().setOnClickListener { activity?.onBackPressed() }
            titleView.enableBackHome()
        }
        SyncManager.addH5Callback(this)
    }

    override fun onDestroyView() {
        SyncManager.removeH5Callback(this)
        super.onDestroyView()
    }

    override fun onRefresh() {
        // A token change may come from a network thread; the WebView is touched on the main one.
        runOnUiThread { view?.findViewById<WebContainerView>(R.id.webContainer)?.reload() }
    }
}
