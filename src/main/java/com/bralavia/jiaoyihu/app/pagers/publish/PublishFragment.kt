/*
 * Shows a web page for publishing items and keeps a hidden sign-in prompt beside it. newInstance
 * carries the address and the title flag through the fragment arguments into the inherited
 * WebViewFragment setup. Once the base view exists, onViewCreated adds the prompt into the
 * llContainer area and then leaves only the web area visible.
 */
package com.bralavia.jiaoyihu.app.pagers.publish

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
import com.bralavia.jiaoyihu.app.utils.extension.visible

class PublishFragment : WebViewFragment() {
    companion object {
        /**
         * needTitle defaults to true, and both values go into the arguments bundle under the keys
         * "URL" and "title".
         */
        fun newInstance(url: String, needTitle: Boolean = true): PublishFragment {
            val fragment = PublishFragment()
            val args = Bundle()

            args.putString("URL",url)
            args.putBoolean("title",needTitle)
            fragment.arguments = args
            return fragment
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ErrorLayout(context!!).apply {
            setLoginBtnOnClick{
                BrowserActivity.actionStart(context,env.loginUrl)
            }
            setErrortv("请先登录交易虎")
            setErrortv2("登录后才能发布商品")
            setErrorimg(R.drawable.ic_no_game)
        }.also {
        this.view!!.findViewById<LinearLayout>(R.id.llContainer).addView(it,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // The web area is shown and the prompt is hidden, so the prompt appears only if other code
        // switches these visibilities.
        this.view!!.findViewById<LinearLayout>(R.id.llWeb)?.visible()
        this.view!!.findViewById<LinearLayout>(R.id.llContainer)?.gone()

    }


}
