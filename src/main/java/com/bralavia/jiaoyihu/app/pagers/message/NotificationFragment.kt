/*
 * Lists one kind of notification through BaseListFragment. Subclasses choose the kind by
 * overriding viewModelClass and the title by overriding titleId. The adapter's delete and read
 * callbacks go to the view model. A successful delete result redraws the current list without
 * reloading it.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import androidx.recyclerview.widget.RecyclerView
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.base.BaseListFragment
import com.bralavia.jiaoyihu.app.bean.ListBean
import com.bralavia.jiaoyihu.app.bean.NotificationBean
import com.bralavia.jiaoyihu.app.utils.extension.res2String
import kotlinx.android.synthetic.main.fragment_list.view.*

/**
 * 系统通知: the notifications of the view model's type, with a title and a back button.
 */
open class NotificationFragment : BaseListFragment<NotificationBean, NotificationViewModel>() {

    companion object {
        fun newInstance() = NotificationFragment()
    }

    override val viewModelClass: Class<out NotificationViewModel> = NotificationViewModel::class.java

    // Read in initTitle; a subclass overrides it to change the heading.
    open val titleId: Int = R.string.notification

    override fun initTitle() {
        setTitle(titleId.res2String())
        enableBack(true)
    }

    override fun createAdapter(bean: ListBean<NotificationBean>): RecyclerView.Adapter<RecyclerView.ViewHolder> =
        NotificationAdapter(activity, bean.list).apply {
            setOnDeleteListener { viewModel.deleteMessage(it) }
            setOnReadListener { viewModel.readMessage(it) }
        }

    override fun initEvent() {
        super.initEvent()
        viewModel.deleteLiveData.observe(this) {
            // Only a true result redraws; false or null leaves the list as it is.
            if (it == true) view!!.recyclerView.adapter?.notifyDataSetChanged()
        }
    }
}
