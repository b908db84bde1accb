/*
 * Shows a paged list driven by a BaseListViewModel. initData asks for the first page, and the
 * fragment observes listLiveData and hasMoreLiveData to fill the RecyclerView and switch pagerView
 * between the loaded, empty and failed states. The first non-empty result wraps the subclass
 * adapter in a WrapAdapter, whose load-more/retry calls viewModel.loadMore. Later results reuse
 * that adapter and only notify a change, because the view model fills the same list in place. Each
 * result's isMore flag decides whether the footer or the whole page reports success or failure.
 */
package com.bralavia.jiaoyihu.app.base

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.bean.ListBean
import com.bralavia.jiaoyihu.app.ui.recycler.WrapAdapter
import kotlinx.android.synthetic.main.fragment_list.view.*

abstract class BaseListFragment<K, V : BaseListViewModel<K>> : BaseViewModelFragment<V>() {

    override fun getLayoutId(): Int = R.layout.fragment_list

    protected var adapter: WrapAdapter? = null

    open fun initTitle() {
        enableBack(false)
    }

    override fun initView() {
        // Hooks pagerView to refreshLayout before initEvent sets the refresh listener.
        view!!.pagerView.attach(view!!.refreshLayout)
        view!!.recyclerView.layoutManager = LinearLayoutManager(context)
        view!!.recyclerView.setHasFixedSize(true)
        // A view made again for a fragment that kept its adapter shows that adapter.
        view!!.recyclerView.adapter = adapter
        initTitle()
    }

    override fun initEvent() {
        viewModel.hasMoreLiveData.observe(this, { hasMore ->
            adapter?.hasMore(hasMore)
        })
        viewModel.listLiveData.observe(this, { result ->
            if (result.isSuccess) {
                val bean = result.getOrNull()
                // A null bean or an empty list shows the empty state and creates no adapter.
                if (bean?.list.isNullOrEmpty()) {
                    view!!.pagerView.onLoadEmpty()
                } else {
                    if (adapter == null) {
                        adapter = WrapAdapter(
                            createAdapter(bean!!)
                        )
                        adapter?.setOnLoadMoreAndRetryListener {
                            viewModel.loadMore()
                        }
                        view!!.recyclerView.adapter = adapter
                    } else {
                        // The adapter still wraps the list object that the view model changes in
                        // place, so a redraw is enough.
                        view!!.recyclerView.adapter?.notifyDataSetChanged()
                    }
                    requestSucceed(result.isMore)
                }
            } else {
                requestFailed(result.isMore)
            }
        })

        view!!.pagerView.setOnRefreshListener {
            viewModel.requestList()
        }
    }

    override fun initData() {
        viewModel.requestList()
    }

    override fun onRefresh() {
        view!!.pagerView?.onRefresh()
    }

    abstract fun createAdapter(bean: ListBean<K>): RecyclerView.Adapter<RecyclerView.ViewHolder>

    fun setTitle(title: String) {
        view!!.titleView.setTitle(title)
    }

    // false leaves the title's back button untouched, and initTitle passes false by default.
    fun enableBack(enable: Boolean) {
        if (enable) {
            view!!.titleView.enableBack(activity)
        }
    }

    fun requestFailed(isMore: Boolean) {
        if (isMore) {
            adapter?.loadMoreFailed()
        } else {
            view!!.pagerView.onLoadFailed()
        }
    }

    fun requestSucceed(isMore: Boolean) {
        if (isMore) {
            adapter?.loadMoreSuccess()
        } else {
            view!!.pagerView.onLoadSucceed()
        }
    }
}
