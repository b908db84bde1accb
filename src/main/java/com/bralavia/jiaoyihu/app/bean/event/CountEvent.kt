package com.bralavia.jiaoyihu.app.bean.event

/** Asks HomeActivity to load the unread count again. */
class QueryCountEvent

/** Shows count on the message tab. */
class SetCountEvent(val count: String)

/** Clears the message tab's count. */
class ResetCountEvent
