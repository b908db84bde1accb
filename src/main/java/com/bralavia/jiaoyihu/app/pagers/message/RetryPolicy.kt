/*
 * Decides whether a failed action runs again or gives up.
 */
package com.bralavia.jiaoyihu.app.pagers.message

interface RetryPolicy {

    fun retry(retryAction: () -> Unit, rejectAction: () -> Unit)

}
