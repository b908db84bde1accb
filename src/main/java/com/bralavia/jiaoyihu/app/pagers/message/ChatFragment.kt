/*
 * Opens one chat session from a title and a session group passed as arguments. The group goes into
 * ChatViewModel and drives both the session request, which replaces the title and may show
 * marquees, and the paged record list. Each bound record shows its time and text. It then fills a
 * button row from either its buttons or its jump attributes. The row's actions run through the
 * view model's action.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import android.database.DataSetObserver
import android.os.Bundle
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.base.BaseListFragment
import com.bralavia.jiaoyihu.app.bean.ChatBean
import com.bralavia.jiaoyihu.app.bean.ListBean
import com.bralavia.jiaoyihu.app.ui.CopyPopupWindow
import com.bralavia.jiaoyihu.app.utils.extension.createView
import com.bralavia.jiaoyihu.app.utils.extension.toSpannable
import com.bralavia.jiaoyihu.app.utils.extension.visible

/**
 * 交易消息: the records of one session. A record's buttons answer through IMResponseAdapter, the
 * jump attributes of its content through IMJumpAdapter; a long press on its text copies it.
 */
class ChatFragment : BaseListFragment<ChatBean, ChatViewModel>() {

    companion object {
        private const val TITLE = "title"
        private const val GROUP = "group"

        fun newInstance(title: String?, sessionGroup: String?) = ChatFragment().apply {
            arguments = Bundle().apply {
                putString(TITLE, title)
                putString(GROUP, sessionGroup)
            }
        }
    }

    override val viewModelClass = ChatViewModel::class.java

    override fun getLayoutId(): Int = R.layout.fragment_chat

    override fun initData() {
        // The group is set before the session request and super.initData, so every request is for
        // this session. A missing argument gives an empty group.
        viewModel.group = arguments?.getString(GROUP) ?: ""
        viewModel.requestSession()
        super.initData()
    }

    override fun initTitle() {
        // The passed title shows until the session arrives and replaces it with chatTitle.
        setTitle(arguments?.getString(TITLE) ?: "")
        enableBack(true)
    }

    override fun initEvent() {
        super.initEvent()
        viewModel.sessionLiveData.observe(this) { session ->
            setTitle(session.chatTitle)
            // The marquee bar shows only when the session has marquees. They are joined by four
            // spaces, and selecting the TextView is what makes a marquee scroll.
            if (!session.marquees.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvMarquee).apply {
                    text = session.marquees.joinToString("    ")
                    isSelected = true
                    visible()
                }
            }
        }
    }

    override fun createAdapter(bean: ListBean<ChatBean>): RecyclerView.Adapter<RecyclerView.ViewHolder> =
        ChatAdapter(bean.list)

    private inner class ChatAdapter(private val list: List<ChatBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(R.layout.item_chat.createView(parent)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val chatBean = list[position]
            val detail = chatBean.detail
            val itemView = holder.itemView
            itemView.findViewById<TextView>(R.id.tvTime).text = chatBean.ctime
            val tvContent = itemView.findViewById<TextView>(R.id.tvContent)
            tvContent.text = detail?.content.toSpannable()
            tvContent.setOnLongClickListener {
                CopyPopupWindow(tvContent.text.toString()).show(tvContent)
                true
            }
            val llButton = itemView.findViewById<LinearLayout>(R.id.llButton)
            // Views are recycled, so the previous record's buttons are cleared before the record
            // decides its own.
            llButton.removeAllViews()
            // A record without detail keeps an empty button row.
            detail ?: return
            val isSystem = chatBean.senderId == MessageViewModel.ROLE_SYSTEM
            // The bound view-model method is handed to the adapters, so a button's action reaches
            // the server and then reloads the records.
            val send = viewModel::action
            // Buttons win: a record with both buttons and jump attributes shows only its buttons.
            when {
                !detail.buttons.isNullOrEmpty() ->
                    llButton.show(IMResponseAdapter(isSystem, chatBean, detail, detail.buttons!!, send))
                !detail.htmlAttrs.isNullOrEmpty() ->
                    llButton.show(IMJumpAdapter(isSystem, chatBean, detail, detail.htmlAttrs!!, send))
            }
        }

        override fun getItemCount(): Int = list.size
    }

    /**
     * Lays out every row of adapter, again whenever it changes.
     */
    private fun LinearLayout.show(adapter: BaseAdapter) {
        // Clears and re-adds one view per adapter row, passing no view for reuse, so each fill
        // builds new views.
        val fill = {
            removeAllViews()
            for (i in 0 until adapter.count) addView(adapter.getView(i, null, this))
        }
        // A data-set change on the adapter, such as after a response, redraws the row in place.
        adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() = fill()
        })
        fill()
    }
}
