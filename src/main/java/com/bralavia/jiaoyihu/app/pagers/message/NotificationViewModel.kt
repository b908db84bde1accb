/*
 * Loads notifications of one type page by page through Repo.notificationList, using 0 for the
 * first page and currentPage + 1 for more. The type comes from getType, so subclasses can list
 * other kinds. Deleting calls Repo.deleteMsgById and, on success, removes the bean from the cached
 * lastListBean list and signals true on deleteLiveData instead of calling refreshList, leaving the
 * observer to update the view.
 */
package com.bralavia.jiaoyihu.app.pagers.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bralavia.jiaoyihu.app.base.BaseListViewModel
import com.bralavia.jiaoyihu.app.bean.NotificationBean
import com.bralavia.jiaoyihu.app.repo.Repo
import com.bralavia.jiaoyihu.app.utils.extension.showToast

open class NotificationViewModel : BaseListViewModel<NotificationBean>() {

    /**
     * Only ever set to true, and only after a successful delete while a list is loaded.
     */
    private val _deleteLiveData = MutableLiveData<Boolean>()
    val deleteLiveData: LiveData<Boolean>
        get() = _deleteLiveData

    override fun requestList() {
        disposable.add(
            Repo.notificationList(0, getType()).subscribe({
                onRequestListSuccess(it.data)
            }, {
                onRequestListFailed(it)
            })
        )
    }

    override fun loadMore() {
        disposable.add(Repo.notificationList(currentPage + 1, getType())
            .subscribe({
                onLoadMoreSuccess(it.data)
            }, {
                onLoadMoreFailed(it)
            })
        )
    }

    /**
     * getType() is read on every request, so an override applies to both the first page and loadMore.
     */
    protected open fun getType(): Int = MessageViewModel.MESSAGE_NOTIFICATION

    fun deleteMessage(bean: NotificationBean) {
        disposable.add(Repo.deleteMsgById(bean)
            .subscribe({
                run work@{
                    val lastBean = lastListBean ?: return@work
                    lastBean.list.remove(bean)
                    _deleteLiveData.value = true
                }
            }, {
                it.message.showToast()
            })
        )
    }

    fun readMessage(bean: NotificationBean) {

    }
}
