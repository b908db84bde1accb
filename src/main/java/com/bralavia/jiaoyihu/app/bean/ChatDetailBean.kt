package com.bralavia.jiaoyihu.app.bean

/**
 * A chat record's event_context: its text, its buttons, or the jump attributes of its content.
 * isResponse "1" marks a record that has been answered.
 */
class ChatDetailBean {
    var content: String? = null
    var buttons: List<IMButtonBean>? = null
    var htmlAttrs: List<ChatJumpBean>? = null
    var isResponse: String? = null
}
