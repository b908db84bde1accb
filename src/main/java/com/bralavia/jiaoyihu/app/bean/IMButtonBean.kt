/*
 * Describes one button: its action, label text, type, enabled flag, id, optional style and
 * first-show flag.
 */
package com.bralavia.jiaoyihu.app.bean

data class IMButtonBean(
    val action: String, //行为
    val attrValue: String, //按钮文案
    val actionType: Int,
    val enable: Boolean, //是否启用button
    val id: Long,
    val actionStyle: String?,
    val firstShow: Boolean
)
