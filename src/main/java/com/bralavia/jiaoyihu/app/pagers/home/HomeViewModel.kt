/*
 * Home-screen state holder that exposes three LiveData streams: app updates, unread message count
 * and unfinished orders. Each public method subscribes to a Repo call, adds the subscription to
 * the inherited disposable, and writes the result into a private mutable field that is exposed
 * read-only.
 */
package com.bralavia.jiaoyihu.app.pagers.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bralavia.jiaoyihu.app.App
import com.bralavia.jiaoyihu.app.base.BaseViewModel
import com.bralavia.jiaoyihu.app.bean.UnfinishedOrderBean
import com.bralavia.jiaoyihu.app.bean.UpdateBean
import com.bralavia.jiaoyihu.app.repo.Repo
import com.bralavia.jiaoyihu.app.utils.Apk
import com.bralavia.jiaoyihu.app.utils.extension.showToast

class HomeViewModel : BaseViewModel() {

    private val _updateLiveData = MutableLiveData<UpdateBean>()
    val updateLiveData: LiveData<UpdateBean> get() = _updateLiveData

    private val _unreadLiveData = MutableLiveData<Int>()
    val unreadLiveData: LiveData<Int> get() = _unreadLiveData

    private val _unfinishedLiveData = MutableLiveData<UnfinishedOrderBean>()
    val unfinishedLiveData: LiveData<UnfinishedOrderBean> get() = _unfinishedLiveData

    init {
        // Observers see a null update and an unread count of 0 before any fetch, while unfinished
        // orders have no initial value and emit nothing until the first successful response.
        _updateLiveData.value = null
        _unreadLiveData.value = 0
    }

    /**
     * 检测更新
     */
    fun checkUpdate() {
        // Sends the installed versionCode as "appVersion". A response with isUpdate false leaves
        // the previous value unchanged, and a failure shows its message as a toast.
        disposable.add(Repo.checkUpdate(hashMapOf("appVersion" to Apk.versionCode()))
            .subscribe({
                if (it.data.isUpdate) {
                    _updateLiveData.value = it.data
                }
            }, {
                it.message.showToast()
            }))
    }

    /**
     * 未完成订单
     */
    fun unfinishedOrder() {
        // Without a token no request is made, so logged-out users never receive an emission.
        if(App.token.isNotEmpty()) {
            disposable.add(Repo.unfinishedOrder()
                .subscribe({
                    _unfinishedLiveData.value = it.data
                }, {
                    // errors are ignored
                })
            )
        }
    }


    /**
     * 查询未读消息
     */
    fun queryUnreadMsg() {
        disposable.add(Repo.unreadCount()
            .subscribe({
                _unreadLiveData.value = it.data.unReadNum
            }, {
                // errors are ignored, the last count stays
            })
        )
    }
}
