/*
 * Push package constants: the PUSH_TOKEN key, app id, key and secret values, and the broadcast
 * action and extra name that DefaultReceiver uses.
 */
package com.bralavia.jiaoyihu.app.push

const val PUSH_TOKEN = "PUSH_TOKEN"


const val MZ_APP_ID = "YOUR_MZ_APP_ID"
const val MZ_APP_KEY = "YOUR_MZ_APP_KEY"
const val MI_APP_ID = "YOUR_MI_APP_ID"
const val MI_APP_KEY = "YOUR_MI_APP_KEY"
const val OPPO_APP_ID = "YOUR_OPPO_APP_ID"
const val OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET"


const val BROADCAST_NAME = "com.bralavia.jiaoyihu.app.push.broadcast"
const val BROADCAST_CONTENT = "BROADCAST_CONTENT"
