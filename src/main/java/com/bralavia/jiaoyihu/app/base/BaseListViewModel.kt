/*
 * Holds paged list state for BaseListFragment. Subclasses fetch data in requestList and loadMore
 * and report through the protected callbacks. Each callback publishes a ListResult whose flag
 * tells whether it came from a load more. After the first success the same ListBean is published
 * every time, with its list changed in place.
 */
package com.bralavia.jiaoyihu.app.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bralavia.jiaoyihu.app.bean.ListBean
import com.bralavia.jiaoyihu.app.repo.Repo
import com.bralavia.jiaoyihu.app.utils.result.ListResult

abstract class BaseListViewModel<T> : BaseViewModel() {

    protected var lastListBean: ListBean<T>? = null

    protected var currentPage = 0

    private val _listLiveData: MutableLiveData<ListResult<ListBean<T>>> = MutableLiveData()

    private val _hasMoreLiveData: MutableLiveData<Boolean> = MutableLiveData()

    val listLiveData: LiveData<ListResult<ListBean<T>>> = _listLiveData

    val hasMoreLiveData: LiveData<Boolean> = _hasMoreLiveData

    protected fun onRequestListSuccess(bean: ListBean<T>) {
        val oldBean = lastListBean
        // A refresh replaces the contents of the first bean, not the bean itself, and resets
        // currentPage to 0.
        if (oldBean == null) {
            lastListBean = bean
            _listLiveData.value = ListResult.success(bean, false)
        }else {
            oldBean.list.clear()
            oldBean.list.addAll(bean.list)
            _listLiveData.value = ListResult.success(oldBean, false)
        }
        checkHasMore(bean)
        currentPage = 0
    }

    protected fun onRequestListFailed(throwable: Throwable) {
        _listLiveData.value = ListResult.failure(throwable, false)
    }

    protected fun onLoadMoreSuccess(bean: ListBean<T>) {
        // A load-more result that arrives before any successful first load is dropped.
        val oldBean = lastListBean ?: return
        if (bean.list.isNotEmpty()) {
            oldBean.list.addAll(bean.list)
            // Counts only pages that brought items, so after two non-empty extra pages currentPage
            // is 2.
            currentPage++
        }
        checkHasMore(bean)
        _listLiveData.value = ListResult.success(oldBean, true)
    }

    protected fun onLoadMoreFailed(throwable: Throwable) {
        _listLiveData.value = ListResult.failure(throwable, true)
    }

    abstract fun requestList()

    abstract fun loadMore()

    protected fun refreshList() {
        val lastBean = lastListBean ?: return
        // Uses postValue, so it can be called off the main thread. It republishes the current bean
        // as a first-page result.
        _listLiveData.postValue(ListResult.success(lastBean, false))
    }

    // A full page holds 20 items; a shorter page means there is nothing more to load
    private fun checkHasMore(bean: ListBean<T>) {
        // A page of exactly PAGE_SIZE items still counts as having more, so the next load may come
        // back empty.
        _hasMoreLiveData.value = bean.list.size >= Repo.PAGE_SIZE
    }
}
