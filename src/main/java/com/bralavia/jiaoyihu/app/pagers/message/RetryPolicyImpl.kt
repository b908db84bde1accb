package com.bralavia.jiaoyihu.app.pagers.message

class RetryPolicyImpl(private val originCount: Int) : RetryPolicy {

    private var retryCount = originCount

    override fun retry(retryAction: () -> Unit, rejectAction: () -> Unit) {
        // With originCount 3, calls one to three retry; the fourth rejects and resets.
        if (retryCount-- > 0) {
            retryAction.invoke()
        } else {
            rejectAction.invoke()
            retryCount = originCount
        }
    }

    // A connection that opened earns a fresh set of retries for its next drop.
    fun reset() {
        retryCount = originCount
    }
}
