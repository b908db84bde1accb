/*
 * Shows a guide screen with a title bar whose visible back arrow closes the host activity. One row
 * returns to the home screen through AppManager, and the QQ row opens QQ_URL in the in-app
 * browser. Four more rows open the guide, buy, sell and rule pages, whose addresses come from env.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import android.widget.TextView

import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.base.BaseFragment
import com.bralavia.jiaoyihu.app.constant.env
import com.bralavia.jiaoyihu.app.manager.AppManager
import com.bralavia.jiaoyihu.app.pagers.web.BrowserActivity
import com.bralavia.jiaoyihu.app.ui.view.TitleView
import com.bralavia.jiaoyihu.app.utils.extension.res2String
import com.bralavia.jiaoyihu.app.utils.extension.visible

class GuideMessageFragment : BaseFragment() {

    companion object {
        const val QQ_URL =
            "https://chat.example/im_client/?web_plugin_id=YOUR_WEB_PLUGIN_ID&group_id=YOUR_GROUP_ID"

        fun newInstance() = GuideMessageFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_guide_message

    /**
     * requireView throws IllegalStateException when the fragment has no view, so this method and
     * initEvent must run after the view has been created.
     */
    override fun initView() {
        val titleView = requireView().findViewById<TitleView>(R.id.titleView)
        titleView.setTitle(R.string.write_to_new.res2String())
        titleView.leftImageView().apply {
            setOnClickListener {
                // The safe call skips finish when the fragment is no longer attached to an
                // activity.
                activity?.finish()
            }
            visible()
        }
    }

    override fun initEvent() {

        requireView().findViewById<TextView>(R.id.tvHome).setOnClickListener {
            // activity may be null here, and it is passed on unchecked together with the argument
            // 0.
            AppManager.returnHome(activity, 0)
        }

        requireView().findViewById<TextView>(R.id.tvQQ).setOnClickListener {
            BrowserActivity.actionStart(activity, QQ_URL)
        }

        requireView().findViewById<TextView>(R.id.tvGuide).setOnClickListener {
            BrowserActivity.actionStart(activity, env.guideUrl)
        }

        requireView().findViewById<TextView>(R.id.tvGuideBuy).setOnClickListener {
            BrowserActivity.actionStart(activity, env.guideBuyUrl)
        }

        requireView().findViewById<TextView>(R.id.tvGuideSell).setOnClickListener {
            BrowserActivity.actionStart(activity, env.guideSellUrl)
        }

        requireView().findViewById<TextView>(R.id.tvGuideRule).setOnClickListener {
            BrowserActivity.actionStart(activity, env.guideRuleUrl)
        }
    }
}
