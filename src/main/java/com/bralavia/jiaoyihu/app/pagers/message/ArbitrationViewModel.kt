package com.bralavia.jiaoyihu.app.pagers.message

class ArbitrationViewModel : NotificationViewModel() {
    /**
     * Only the type differs: MESSAGE_ARBITRATION here, MESSAGE_ADVISORY in AdvisoryViewModel.
     * Everything else comes from NotificationViewModel.
     */
    override fun getType(): Int = MessageViewModel.MESSAGE_ARBITRATION
}
