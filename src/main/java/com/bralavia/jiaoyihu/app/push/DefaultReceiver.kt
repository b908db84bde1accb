/*
 * Receives broadcasts, passes the BROADCAST_CONTENT extra of those whose action is BROADCAST_NAME
 * to the callback given at construction, and ignores all other actions.
 */
package com.bralavia.jiaoyihu.app.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DefaultReceiver(
    private val callback: ReceiverCallBack
) : BroadcastReceiver() {

    interface ReceiverCallBack{
        fun onReceive(message:String?)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == BROADCAST_NAME) {
            val message = intent.getStringExtra(BROADCAST_CONTENT)
            callback.onReceive(message)
        }
    }

}
