/*
 * Home page built on the web view fragment that also shows reminder banners for unfinished orders.
 * After the base view is set up, it gets the activity-scoped HomeViewModel and observes its
 * unfinished-order data. Each emission rebuilds the llContainer layout from scratch. It adds a
 * receive-goods banner when the buyer count is positive and a deliver-goods banner when the seller
 * count is positive. Tapping a banner opens its order page in BrowserActivity and removes only
 * that banner.
 */
package com.bralavia.jiaoyihu.app.pagers.home

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.constant.env
import com.bralavia.jiaoyihu.app.pagers.web.BrowserActivity
import com.bralavia.jiaoyihu.app.pagers.web.WebViewFragment
import com.bralavia.jiaoyihu.app.utils.extension.createView
import com.bralavia.jiaoyihu.app.utils.extension.dp2px
import com.bralavia.jiaoyihu.app.utils.extension.res2String

/**
 * 主页
 */
class HomeFragment : WebViewFragment() {
    companion object {
        /**
         * Stores the url under "URL" and the title flag under "title" in the arguments bundle;
         * needTitle defaults to true when omitted.
         */
        fun newInstance(url: String, needTitle: Boolean = true): WebViewFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            bundle.putString("URL", url)
            bundle.putBoolean("title", needTitle)
            fragment.arguments = bundle

            return fragment
        }
    }

    private lateinit var viewModel: HomeViewModel
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Using the activity as owner returns the same HomeViewModel instance to every caller
        // scoped to that activity, so whatever triggers unfinishedOrder() there feeds this
        // observer.
        viewModel = ViewModelProvider(activity as AppCompatActivity).get(
            HomeViewModel::class.java
        )

        viewModel.unfinishedLiveData.observe(this, Observer {
            // Gravity, children and padding are reset on every emission, so banners never pile up;
            // a later emission with buyer 2 and seller 0 leaves only the buyer banner.
            requireView().findViewById<LinearLayout>(R.id.llContainer).gravity = Gravity.BOTTOM
            requireView().findViewById<LinearLayout>(R.id.llContainer).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.llContainer).setPadding(0, 0, 0, 10.dp2px())
            // A count of zero or less adds no banner, so if both counts are zero the container
            // ends up empty.
            if (it.buyerUnfinisheds > 0) {
                val v: View = R.layout.view_unfinished_order.createView(requireView().findViewById<LinearLayout>(R.id.llContainer))
                requireView().findViewById<LinearLayout>(R.id.llContainer).addView(v)
                val tvType = v.findViewById<TextView>(R.id.tvType)
                tvType.text = R.string.receive_goods.res2String()
                val tvContent = v.findViewById<TextView>(R.id.tvContent)
                // The buyer count is substituted into the format resource, so a count of 3 fills
                // its placeholder with 3.
                val content = String.format(R.string.receive_goods_content.res2String(), it.buyerUnfinisheds)
                tvContent.text = content
                val ivIcon = v.findViewById<ImageView>(R.id.ivIcon)
                ivIcon.setImageResource(R.drawable.ic_receive_goods)
                // Inside this listener `it` is the clicked banner, not the order data, so
                // removeView drops just this banner while any seller banner stays until the next
                // emission.
                v.setOnClickListener {
                    BrowserActivity.actionStart(context, env.buyerUnfinishedUrl)
                    requireView().findViewById<LinearLayout>(R.id.llContainer).removeView(it)
                }
            }

            // The seller banner is added after the buyer banner, so when both counts are positive
            // it comes second in the container.
            if (it.sellerUnfinisheds > 0) {
                val v: View = R.layout.view_unfinished_order.createView(requireView().findViewById<LinearLayout>(R.id.llContainer))
                requireView().findViewById<LinearLayout>(R.id.llContainer).addView(v)
                val tvType = v.findViewById<TextView>(R.id.tvType)
                tvType.text = R.string.deliver_goods.res2String()
                val tvContent = v.findViewById<TextView>(R.id.tvContent)
                val content = String.format(R.string.deliver_goods_content.res2String(), it.sellerUnfinisheds)
                tvContent.text = content
                val ivIcon = v.findViewById<ImageView>(R.id.ivIcon)
                ivIcon.setImageResource(R.drawable.ic_deliver_goods)
                v.setOnClickListener {
                    BrowserActivity.actionStart(context, env.sellerUnfinishedUrl)
                    requireView().findViewById<LinearLayout>(R.id.llContainer).removeView(it)
                }
            }
        })
    }
}
