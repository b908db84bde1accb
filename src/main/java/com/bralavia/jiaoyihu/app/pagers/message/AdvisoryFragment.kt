/*
 * Shows the advisory notifications under the advisory title, reusing NotificationFragment's list.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import com.bralavia.jiaoyihu.app.R

/**
 * 商家咨询
 */
class AdvisoryFragment : NotificationFragment() {

    companion object {
        fun newInstance() = AdvisoryFragment()
    }

    override val viewModelClass: Class<out NotificationViewModel> = AdvisoryViewModel::class.java

    override val titleId: Int = R.string.advisory
}
