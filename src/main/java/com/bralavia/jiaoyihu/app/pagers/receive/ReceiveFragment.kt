/*
 * Shows a web page of orders under a fixed title and keeps a hidden sign-in prompt beside it.
 * newInstance passes the address, the title text and the title flag through the fragment arguments
 * to the inherited WebViewFragment setup. Once the base view exists, onViewCreated adds the prompt
 * to llContainer and leaves only the web area visible.
 */
package com.bralavia.jiaoyihu.app.pagers.receive

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.constant.env
import com.bralavia.jiaoyihu.app.pagers.web.BrowserActivity
import com.bralavia.jiaoyihu.app.pagers.web.WebViewFragment
import com.bralavia.jiaoyihu.app.ui.ErrorLayout
import com.bralavia.jiaoyihu.app.utils.extension.gone
import com.bralavia.jiaoyihu.app.utils.extension.res2String
import com.bralavia.jiaoyihu.app.utils.extension.visible

class ReceiveFragment : WebViewFragment() {
    companion object {
        fun newInstance(url: String, needTitle: Boolean = true): ReceiveFragment {
            val fragment = ReceiveFragment()
            val args = Bundle()
            args.putString("URL",url)
            // The title is read from the receive string resource when the fragment is created, not
            // when it is shown.
            args.putString("titleName",R.string.receive.res2String())
            args.putBoolean("title",needTitle)
            fragment.arguments = args
            return fragment
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The prompt's login button opens the login address in a BrowserActivity, and the prompt
        // is then added to fill llContainer.
        ErrorLayout(context!!).apply {
            setLoginBtnOnClick {
                BrowserActivity.actionStart(context,env.loginUrl)
            }
            setErrortv("请先登录交易虎")
            setErrortv2("登录后才能查看相关订单")
            setErrorimg(R.drawable.ic_no_game)
        }.also {

            this.view!!.findViewById<LinearLayout>(R.id.llContainer).addView(it,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        }
        this.view!!.findViewById<LinearLayout>(R.id.llWeb)?.visible()
        this.view!!.findViewById<LinearLayout>(R.id.llContainer)?.gone()
    }
}
