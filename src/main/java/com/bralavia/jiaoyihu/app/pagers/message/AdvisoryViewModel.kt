package com.bralavia.jiaoyihu.app.pagers.message

class AdvisoryViewModel : NotificationViewModel() {

    /**
     * Only the type differs: 2 here, 3 in ArbitrationViewModel. Everything else comes from
     * NotificationViewModel.
     */
    override fun getType(): Int = 2
}
