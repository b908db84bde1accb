/*
 * Shows the arbitration notifications under the arbitration title, reusing NotificationFragment's
 * list and its delete and read handling.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import com.bralavia.jiaoyihu.app.R

/**
 * 售后仲裁
 */
class ArbitrationFragment : NotificationFragment() {

    companion object {
        fun newInstance() = ArbitrationFragment()
    }

    override val viewModelClass: Class<out NotificationViewModel> = ArbitrationViewModel::class.java

    override val titleId: Int = R.string.arbitration
}
