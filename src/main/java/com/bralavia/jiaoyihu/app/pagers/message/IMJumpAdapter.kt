/*
 * Supplies rows of ChatJumpBean entries to an AdapterView. Each row inflates the system or the
 * normal button layout, chosen by isSystem. Only entries whose attrName is "button" get text, an
 * enabled state and a click handler; any other entry returns the plain inflated layout. All rows
 * share one ChatDetailBean, so once it is marked as responded, every button is drawn disabled, and
 * also greyed outside the system style. A click reports the jump, chat and session ids and the
 * action through sendListener, marks the detail as responded and redraws the list.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button

import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.bean.ChatBean
import com.bralavia.jiaoyihu.app.bean.ChatDetailBean
import com.bralavia.jiaoyihu.app.bean.ChatJumpBean
import com.bralavia.jiaoyihu.app.utils.extension.createView
import com.bralavia.jiaoyihu.app.utils.extension.disable
import com.bralavia.jiaoyihu.app.utils.extension.enable
import com.bralavia.jiaoyihu.app.utils.extension.res2Color

class IMJumpAdapter(
    private val isSystem: Boolean,
    private val chatBean: ChatBean,
    private val detailBean: ChatDetailBean,
    private val jumpBeanList: List<ChatJumpBean>,
    private val sendListener: (goalId: String, chatId: String, sessionGroup: String, action: String) -> Unit
) : BaseAdapter() {

    companion object {
        const val BUTTON = "button"
        const val TYPE_RESPONSE = "1"
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // convertView is ignored, so every call inflates a new row.
        val view = if (isSystem) {
            R.layout.item_jump_button_system.createView(parent)
        } else {
            R.layout.item_jump_button.createView(parent)
        }
        val jumpBean: ChatJumpBean = jumpBeanList[position]
        when (jumpBean.attrName) {
            BUTTON -> {
                view.findViewById<Button>(R.id.btJump).text = jumpBean.attrValue
                if (detailBean.isResponse == TYPE_RESPONSE) {
                    view.findViewById<Button>(R.id.btJump).disable()
                    if (!isSystem) {
                        view.findViewById<Button>(R.id.btJump)
                            .setTextColor(R.color.color_CCCCCC.res2Color())
                    }
                } else {
                    view.findViewById<Button>(R.id.btJump).enable()
                    if (!isSystem) {
                        view.findViewById<Button>(R.id.btJump)
                            .setTextColor(R.color.color_FF9148.res2Color())
                    }
                }
                view.findViewById<Button>(R.id.btJump).apply {
                    setOnClickListener {
                        // A null chat id or session group is sent as an empty string.
                        sendListener.invoke(
                            jumpBean.id,
                            chatBean.id ?: "",
                            chatBean.sessionGroup ?: "",
                            jumpBean.action
                        )
                        // This is set after sendListener runs, so the click is reported first; the
                        // redraw then shows every button for this detail as disabled.
                        detailBean.isResponse = TYPE_RESPONSE
                        notifyDataSetChanged()
                    }
                }
            }
        }
        return view
    }

    override fun getItem(position: Int): Any = jumpBeanList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = jumpBeanList.size
}
