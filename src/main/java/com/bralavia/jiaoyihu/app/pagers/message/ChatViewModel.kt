package com.bralavia.jiaoyihu.app.pagers.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bralavia.jiaoyihu.app.base.BaseListViewModel
import com.bralavia.jiaoyihu.app.bean.ChatBean
import com.bralavia.jiaoyihu.app.bean.IMSessionBean
import com.bralavia.jiaoyihu.app.repo.Repo
import com.bralavia.jiaoyihu.app.utils.extension.showToast

/**
 * The records of one chat session, paged like the other lists, its title and marquees, and the
 * actions of its buttons.
 */
class ChatViewModel : BaseListViewModel<ChatBean>() {

    var group = ""

    private val _sessionLiveData = MutableLiveData<IMSessionBean>()
    val sessionLiveData: LiveData<IMSessionBean> get() = _sessionLiveData

    fun requestSession() {
        disposable.add(Repo.imSessionInfo(group).subscribe({
            _sessionLiveData.value = it.data
        }, {
            it.message.showToast()
        }))
    }

    override fun requestList() {
        disposable.add(Repo.imRecordInfo(0, group).subscribe({
            onRequestListSuccess(it.data)
        }, {
            onRequestListFailed(it)
        }))
    }

    override fun loadMore() {
        disposable.add(Repo.imRecordInfo(currentPage + 1, group).subscribe({
            onLoadMoreSuccess(it.data)
        }, {
            onLoadMoreFailed(it)
        }))
    }

    /**
     * Sends a button's action; the records load again once the server takes it.
     */
    fun action(goalId: String, chatId: String, sessionGroup: String, action: String) {
        disposable.add(Repo.imAction(goalId, chatId, sessionGroup, action).subscribe({
            requestList()
        }, {
            it.message.showToast()
        }))
    }
}
