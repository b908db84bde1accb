/*
 * Wraps another adapter and adds one footer row after its items. The footer shows a loading, error
 * or no-more-data state. Every position before the footer maps to the same position in the wrapped
 * adapter. A ScrollListener, added on attach, calls loadMore once the footer is fully in view. The
 * caller's listener then fetches data and reports back through loadMoreSuccess, loadMoreFailed or
 * hasMore. EMPTY can only be left through hasMore(true) or a tap on the error area.
 */
package com.bralavia.jiaoyihu.app.ui.recycler

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.logger.Logger
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.utils.extension.createView
import com.bralavia.jiaoyihu.app.utils.extension.gone
import com.bralavia.jiaoyihu.app.utils.extension.visible

class WrapAdapter(private val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var recyclerView: RecyclerView? = null
    private var loadMoreListener:(()->Unit)? = null
    private val scrollListener = ScrollListener()
    /**
     * Each assignment, including one that keeps the same value, logs the change and rebinds only
     * the footer position.
     */
    private var currentStatus = Status.LOADING
        set(value) {
            Logger.e("Status Change $field -> $value")
            field = value
            notifyItemChanged(itemCount - 1)
        }

    companion object {
        /**
         * This is the footer's view type. The wrapped adapter must never return this type, or its
         * rows would be built as footers.
         */
        const val FOOTER = 0x7fffffff
        const val TAG = "WrapAdapter"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Tapping the error area works as a retry: it puts the footer back to loading and
            // calls the same listener that loadMore uses.
            FOOTER -> FootViewHolder(R.layout.adapter_view.createView(parent)).also {
                it.itemView.findViewById<ConstraintLayout>(R.id.layoutError)
                    .setOnClickListener {
                        currentStatus = Status.LOADING
                        loadMoreListener?.invoke()
                    }
            }
            else -> adapter.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer shows exactly one of its three layouts, chosen by the current status. Any
        // other holder is bound by the wrapped adapter at the same position.
        if (holder is FootViewHolder) {
            when (currentStatus) {
                Status.EMPTY -> {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.layoutError).gone()
                    holder.itemView.findViewById<LinearLayout>(R.id.layoutLoading).gone()
                    holder.itemView.findViewById<LinearLayout>(R.id.layoutEmpty).visible()
                }
                Status.ERROR -> {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.layoutError).visible()
                    holder.itemView.findViewById<LinearLayout>(R.id.layoutLoading).gone()
                    holder.itemView.findViewById<LinearLayout>(R.id.layoutEmpty).gone()
                }
                Status.LOADING -> {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.layoutError).gone()
                    holder.itemView.findViewById<LinearLayout>(R.id.layoutLoading).visible()
                    holder.itemView.findViewById<LinearLayout>(R.id.layoutEmpty).gone()
                }
            }
        } else {
            adapter.onBindViewHolder(holder, position)
        }
    }

    /**
     * An empty wrapped adapter still yields one row. For example, 0 items give a count of 1, with
     * the footer at position 0.
     */
    override fun getItemCount() = adapter.itemCount + 1

    /**
     * With 5 wrapped items, itemCount is 6. Position 5 gets FOOTER, and positions 0 to 4 take the
     * wrapped adapter's types.
     */
    override fun getItemViewType(position: Int) =
        if (position == itemCount - 1) FOOTER else adapter.getItemViewType(position)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // The one ScrollListener is added on attach and removed on detach.
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(scrollListener)
    }


    /**
     * 是否有更多的数据
     */
    fun hasMore() = currentStatus != Status.EMPTY

    /**
     * Passing false makes the status EMPTY and stops further loads. Passing true returns it to
     * LOADING.
     */
    fun hasMore(hasMore: Boolean) {
        currentStatus = if(!hasMore){
            Status.EMPTY
        }else{
            Status.LOADING
        }
    }

    /**
     * 上拉加载监听以及点击重试的监听
     */
    fun setOnLoadMoreAndRetryListener(listener:(()->Unit)) {
        loadMoreListener = listener
    }

    class FootViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 上拉加载
     */
    fun loadMore() {
        /**
         * The status switches to LOADING before the listener runs, so the footer shows progress
         * while data is fetched.
         */
        if (currentStatus != Status.EMPTY) {
            currentStatus = Status.LOADING
            loadMoreListener?.invoke()
            Log.d(TAG,"loadMore, success call")
        } else {
            Log.d(TAG,"loadMore, but the status is ${currentStatus.name}")
        }
    }

    /**
     * 上拉加载成功
     */
    fun loadMoreSuccess() {
        // Both LOADING and ERROR become LOADING here. This keeps the footer ready, so the next
        // scroll to the bottom triggers another load.
        if (currentStatus != Status.EMPTY) {
            currentStatus = Status.LOADING
        }
    }

    fun loadMoreFailed() {
        if (currentStatus != Status.EMPTY) {
            currentStatus = Status.ERROR
        }
    }

    /**
     * LOADING is the starting status, so a new adapter's footer shows the loading layout until
     * told otherwise.
     */
    enum class Status {
        LOADING, // 上拉加载更多状态-默认为0
        ERROR,  // 错误提示状态
        EMPTY // 没有更多数据状态
    }

}
