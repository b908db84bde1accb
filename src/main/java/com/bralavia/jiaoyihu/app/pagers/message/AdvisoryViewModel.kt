package com.bralavia.jiaoyihu.app.pagers.message

class AdvisoryViewModel : NotificationViewModel() {

    /**
     * Only the type differs: MESSAGE_ADVISORY here, MESSAGE_ARBITRATION in ArbitrationViewModel.
     * Everything else comes from NotificationViewModel.
     */
    override fun getType(): Int = MessageViewModel.MESSAGE_ADVISORY
}
