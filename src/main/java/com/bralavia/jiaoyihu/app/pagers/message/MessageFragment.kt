/*
 * Lists the user's message threads through BaseListFragment, adding read-all and delete-all icons
 * to the title bar. Each row shows a type icon, title, text, formatted time and an unread badge. A
 * tap marks the thread read, then opens the screen that its messageType maps to. A long press asks
 * for confirmation and then deletes that one thread. Delete-all also asks first, while read-all
 * runs at once.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.base.BaseListFragment
import com.bralavia.jiaoyihu.app.bean.ListBean
import com.bralavia.jiaoyihu.app.bean.MessageBean
import com.bralavia.jiaoyihu.app.ui.ConfirmDialog
import com.bralavia.jiaoyihu.app.utils.extension.createView
import com.bralavia.jiaoyihu.app.utils.extension.gone
import com.bralavia.jiaoyihu.app.utils.extension.loadImage
import com.bralavia.jiaoyihu.app.utils.extension.res2String
import com.bralavia.jiaoyihu.app.utils.extension.toFormatTime
import com.bralavia.jiaoyihu.app.utils.extension.visible
import kotlinx.android.synthetic.main.fragment_list.view.*

/**
 * 消息: the message tab. A tap reads a message and opens the screen of its type; a long press
 * deletes it; the title bar reads all and deletes all.
 */
class MessageFragment : BaseListFragment<MessageBean, MessageViewModel>() {

    companion object {
        fun newInstance() = MessageFragment()
    }

    override val viewModelClass = MessageViewModel::class.java

    override fun initTitle() {
        super.initTitle()
        setTitle(R.string.message.res2String())
        // The first right icon marks all read without asking.
        view!!.titleView.rightFirstImageView().apply {
            setImageResource(R.drawable.ic_read_all)
            contentDescription = R.string.read_all.res2String()
            setOnClickListener { viewModel.readAllMessage() }
            visible()
        }
        // The second right icon deletes all, but only after the user confirms.
        view!!.titleView.rightSecondImageView().apply {
            setImageResource(R.drawable.ic_delete_all)
            contentDescription = R.string.delete_all.res2String()
            setOnClickListener {
                ConfirmDialog(requireActivity()).apply {
                    setTitle(R.string.delete_all_message.res2String())
                    setOnConfirmListener { viewModel.deleteAllMessage() }
                }.show()
            }
            visible()
        }
    }

    override fun createAdapter(bean: ListBean<MessageBean>): RecyclerView.Adapter<RecyclerView.ViewHolder> =
        MessageAdapter(bean.list)

    // Only the five known message types open a screen; any other value does nothing. A null
    // sessionGroup is sent as an empty string.
    private fun open(bean: MessageBean) {
        val context = context
        when (bean.messageType) {
            MessageViewModel.MESSAGE_TRANSACTION -> ChatActivity.start(context, bean.showTitle, bean.sessionGroup ?: "")
            MessageViewModel.MESSAGE_ADVISORY -> AdvisoryActivity.actionStart(context)
            MessageViewModel.MESSAGE_ARBITRATION -> ArbitrationActivity.actionStart(context)
            MessageViewModel.MESSAGE_NOTIFICATION -> NotificationActivity.actionStart(context)
            MessageViewModel.MESSAGE_GUIDE -> GuideMessageActivity.actionStart(context)
        }
    }

    private inner class MessageAdapter(private val list: List<MessageBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(R.layout.item_message.createView(parent)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val bean = list[position]
            val itemView = holder.itemView
            val ivIcon = itemView.findViewById<ImageView>(R.id.ivIcon)
            // An empty or null type icon falls back to the built-in message icon.
            if (bean.msgTypeIcon.isNullOrEmpty()) ivIcon.setImageResource(R.drawable.ic_b_message) else ivIcon.loadImage(bean.msgTypeIcon)
            itemView.findViewById<TextView>(R.id.tvTitle).text = bean.showTitle
            itemView.findViewById<TextView>(R.id.tvContent).text = bean.content
            itemView.findViewById<TextView>(R.id.tvTime).text = bean.ctime.toFormatTime()
            itemView.findViewById<TextView>(R.id.tvCount).apply {
                text = bean.unReadNums.toString()
                // The badge shows only for a count above zero. For example, 3 shows "3", and 0
                // hides it.
                if (bean.unReadNums > 0) visible() else gone()
            }
            itemView.setOnClickListener {
                // Marks the thread read before leaving, so the count is cleared even though a new
                // screen opens.
                viewModel.readMessage(bean)
                open(bean)
            }
            itemView.setOnLongClickListener {
                ConfirmDialog(requireActivity()).apply {
                    setOnConfirmListener { viewModel.deleteMessage(bean) }
                }.show()
                // Returning true consumes the long press, so the click handler does not also open
                // the thread.
                true
            }
        }

        override fun getItemCount(): Int = list.size
    }
}
