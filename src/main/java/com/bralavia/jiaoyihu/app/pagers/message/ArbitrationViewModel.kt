package com.bralavia.jiaoyihu.app.pagers.message

class ArbitrationViewModel : NotificationViewModel() {
    /**
     * Only the type differs: 3 here, 2 in AdvisoryViewModel. Everything else comes from
     * NotificationViewModel.
     */
    override fun getType(): Int = 3
}
