/*
 * Drives a paged message list on top of BaseListViewModel: requestList loads page 0 and loadMore
 * asks Repo for currentPage + 1, handing results to the base class success and failure handlers.
 * The delete and read actions call Repo first, and only on success edit the cached lastListBean
 * list in place, then call refreshList so the screen redraws from that same list. Every
 * subscription is added to disposable.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import com.bralavia.jiaoyihu.app.base.BaseListViewModel
import com.bralavia.jiaoyihu.app.bean.MessageBean
import com.bralavia.jiaoyihu.app.manager.AppManager
import com.bralavia.jiaoyihu.app.repo.Repo
import com.bralavia.jiaoyihu.app.utils.extension.showToast

class MessageViewModel : BaseListViewModel<MessageBean>() {

    /**
     * Type codes 1 to 3 follow the note below; NotificationViewModel sends MESSAGE_NOTIFICATION as
     * its default type when it requests notifications.
     */
    companion object {
        //1：交易消息 2商家咨询 3 售后仲裁
        const val MESSAGE_TRANSACTION = 1
        const val MESSAGE_ADVISORY = 2
        const val MESSAGE_ARBITRATION = 3

        const val MESSAGE_NOTIFICATION = 4
        const val MESSAGE_GUIDE = 5

        //定向用户 role ：买方：buyer,卖方：seller,发货码顾客:deliverCustomer,系统留言：system
        const val ROLE_BUYER = "buyer"
        const val ROLE_SELLER = "seller"
        const val ROLE_CUSTOMER = "deliverCustomer"
        const val ROLE_SYSTEM = "system"

        const val MESSAGE_GUIDE_READ = "message_guide_read"
        const val MESSAGE_GUIDE_CTIME = "message_guide_ctime"
        const val MESSAGE_GUIDE_DELETED = "message_guide_deleted"
    }

    override fun requestList() {
        disposable.add(
            Repo.messageList(0)
                .subscribe({
                    onRequestListSuccess(it.data)
                }, {
                    onRequestListFailed(it)
                })
        )
    }

    override fun loadMore() {
        disposable.add(
            Repo.messageList(currentPage + 1)
                .subscribe({
                    onLoadMoreSuccess(it.data)
                }, {
                    onLoadMoreFailed(it)
                })
        )
    }

    fun deleteMessage(bean: MessageBean) {
        disposable.add(Repo.deleteMsgBySession(bean)
            .subscribe({
                // The labelled run lets the handler stop quietly when no page has been loaded yet,
                // so a delete that succeeds before the first list arrives changes nothing locally.
                run work@{
                    val lastBean = lastListBean ?: return@work
                    lastBean.list.remove(bean)
                    refreshList()
                }
            }, {
                it.message.showToast()
            })
        )
    }

    fun deleteAllMessage() {
        disposable.add(Repo.deleteAllMsg()
            .subscribe({
                run work@{
                    val lastBean = lastListBean ?: return@work
                    // Clearing the cached list in place empties what refreshList shows.
                    lastBean.list.clear()
                    refreshList()
                }
            }, {
                it.message.showToast()
            })
        )
    }

    fun readMessage(bean: MessageBean) {
        disposable.add(Repo.messageRead(bean)
            .subscribe({
                AppManager.queryCount()
                // Only this bean's unread count is zeroed, and only after the count query is
                // issued.
                bean.unReadNums = 0
                refreshList()
            }, {
                it.message.showToast()
            })
        )
    }

    fun readAllMessage() {
        disposable.add(Repo.messageAllRead()
            .subscribe({
                AppManager.queryCount()
                lastListBean?.list?.forEach {
                    it.unReadNums = 0
                }
                refreshList()
            }, {
                // Unlike the other actions, a failed read-all is only printed, not shown as a
                // toast.
                it.printStackTrace()
            })
        )
    }
}
