/*
 * Binds a list of NotificationBean items to item_notification rows. Each row shows a label, title,
 * content and formatted time, and hides its picture view when there is no picUrl. Tapping a row
 * opens detailUrl in BrowserActivity and then reports the item to the read listener; a long press
 * asks for confirmation in a ConfirmDialog and reports the item to the delete listener. Both
 * listeners are optional and are set after construction through the two setters.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.bean.NotificationBean
import com.bralavia.jiaoyihu.app.pagers.web.BrowserActivity
import com.bralavia.jiaoyihu.app.ui.ConfirmDialog
import com.bralavia.jiaoyihu.app.utils.extension.createView
import com.bralavia.jiaoyihu.app.utils.extension.gone
import com.bralavia.jiaoyihu.app.utils.extension.res2String
import com.bralavia.jiaoyihu.app.utils.extension.toFormatTime
import com.bralavia.jiaoyihu.app.utils.extension.toSpannable
import com.bralavia.jiaoyihu.app.utils.extension.visible

class NotificationAdapter(
    val activity: Activity?,
    private val notificationList: List<NotificationBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var deleteListener: ((NotificationBean) -> Unit)? = null
    private var readListener: ((NotificationBean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(R.layout.item_notification.createView(parent))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val dataBean = notificationList[position]
        // Falls back to the see_detail string when detailLabel is null or empty, so a blank label
        // shows that string instead of an empty view.
        val look = dataBean.detailLabel.run {
            if (isNullOrEmpty()) R.string.see_detail.res2String() else dataBean.detailLabel
        }
        itemView.findViewById<TextView>(R.id.tvLook).text = look
        itemView.findViewById<TextView>(R.id.tvTitle).text = dataBean.title.toSpannable()
        itemView.findViewById<TextView>(R.id.tvContent).text = dataBean.content.toSpannable()
        itemView.findViewById<TextView>(R.id.tvTime).run {
            text = dataBean.ctime.toFormatTime()
        }
        val imageUrl = dataBean.picUrl
        itemView.findViewById<ImageView>(R.id.ivNotice).also {
            if (imageUrl.isNullOrEmpty()) {
                it.gone()
            } else {
                it.visible()
            }
        }
        // BrowserActivity is started before readListener runs; with no listener set, the tap still
        // opens the page.
        itemView.setOnClickListener {
            BrowserActivity.actionStart(activity, dataBean.detailUrl)
            readListener?.invoke(dataBean)
        }
        // With no activity to host the dialog, the handler returns false, so the long press is not
        // consumed; otherwise it returns true at once, and deletion waits for the confirm button.
        itemView.setOnLongClickListener {
            activity?.let {
                ConfirmDialog(it).apply {
                    setOnConfirmListener {
                        deleteListener?.invoke(dataBean)
                    }
                }.show()
                true
            } ?: false
        }
    }

    fun setOnDeleteListener(action: (NotificationBean) -> Unit) {
        this.deleteListener = action
    }

    fun setOnReadListener(action: (NotificationBean) -> Unit) {
        this.readListener = action
    }

    override fun getItemCount(): Int = notificationList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
