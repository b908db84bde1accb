/*
 * Supplies rows of IMButtonBean entries to an AdapterView, using the system or the normal layout
 * according to isSystem. Each button takes its label and enabled state from its bean. Outside the
 * system style, its background is color_FF9148 when enabled and color_CCCCCC when not. A click
 * acts on actionType: 0 sends the action through sendListener, 1 opens the action in the in-app
 * browser with msgId added, and 2 passes the action to any app that can view it. Unlike
 * IMJumpAdapter, a click changes no state and does not redraw the list.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button

import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.bean.ChatBean
import com.bralavia.jiaoyihu.app.bean.ChatDetailBean
import com.bralavia.jiaoyihu.app.bean.IMButtonBean
import com.bralavia.jiaoyihu.app.pagers.web.BrowserActivity
import com.bralavia.jiaoyihu.app.utils.extension.canStartActivity
import com.bralavia.jiaoyihu.app.utils.extension.createView
import com.bralavia.jiaoyihu.app.utils.extension.res2Color

class IMResponseAdapter(
    private val isSystem: Boolean,
    private val chatBean: ChatBean,
    private val detailBean: ChatDetailBean,
    private val buttonBeanList: List<IMButtonBean>,
    private val sendListener: (goalId: String, chatId: String, sessionGroup: String, action: String) -> Unit
) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // convertView is not reused, so every call inflates a new row.
        val view = if (isSystem) {
            R.layout.item_jump_button_system.createView(parent)
        } else {
            R.layout.item_jump_button.createView(parent)
        }
        val buttonBean: IMButtonBean = buttonBeanList[position]
        if (isSystem.not()) {
            if (buttonBean.enable) {
                view.findViewById<Button>(R.id.btJump)
                    .setBackgroundColor(R.color.color_FF9148.res2Color())
            } else {
                view.findViewById<Button>(R.id.btJump)
                    .setBackgroundColor(R.color.color_CCCCCC.res2Color())
            }
        }
        view.findViewById<Button>(R.id.btJump).text = buttonBean.attrValue
        view.findViewById<Button>(R.id.btJump).isEnabled = buttonBean.enable
        view.findViewById<Button>(R.id.btJump).apply {
            setOnClickListener {
                // 0: 发送消息, 1: 打开网页, 2: 外部跳转
                when (buttonBean.actionType) {
                    // actionType values other than 0, 1 and 2 match no branch, so such a click
                    // does nothing.
                    0 -> {
                        // The chat id fills both the goal id and the chat id slots, and a null
                        // value becomes an empty string.
                        sendListener.invoke(
                            chatBean.id ?: "",
                            chatBean.id ?: "",
                            chatBean.sessionGroup ?: "",
                            buttonBean.action
                        )
                    }
                    1 -> {
                        // The separator depends on whether the address already has a query. With
                        // chat id 7, "page?a=1" becomes "page?a=1&msgId=7" and "page" becomes
                        // "page?msgId=7". A null id is written as the text null.
                        if (buttonBean.action.contains("?")) {
                            BrowserActivity.actionStart(
                                view.context,
                                buttonBean.action + "&msgId=${chatBean.id}"
                            )
                        } else {
                            BrowserActivity.actionStart(
                                view.context,
                                buttonBean.action + "?msgId=${chatBean.id}"
                            )
                        }
                    }
                    2 -> {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        // FLAG_ACTIVITY_NEW_TASK allows the start from view.context even when that
                        // context is not an Activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.data = Uri.parse(buttonBean.action)
                        // The intent starts only when canStartActivity returns true; otherwise the
                        // click has no effect.
                        if (intent.canStartActivity()) {
                            view.context.startActivity(intent)
                        }
                    }
                }
            }
        }
        return view
    }

    override fun getItem(position: Int): Any = buttonBeanList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = buttonBeanList.size
}
