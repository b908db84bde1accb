/*
 * When a list stops scrolling, this listener acts on the last row of a WrapAdapter, which is its
 * footer. It nudges that row so it is either fully shown or fully hidden. Once the row is wholly
 * in view, it asks the adapter to load more.
 */
package com.bralavia.jiaoyihu.app.ui.recycler

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val layoutManager = recyclerView.layoutManager ?: return
            val adapter = recyclerView.adapter ?: return
            // Nothing happens unless the list uses a LinearLayoutManager and a WrapAdapter, or
            // once the adapter has reached the EMPTY status.
            if (layoutManager is LinearLayoutManager && adapter is WrapAdapter && adapter.hasMore()) {
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val lastCompletelyVisibleItemPosition =
                    layoutManager.findLastCompletelyVisibleItemPosition()
                //  防止遇到可以滚动但是看不见底部的item
                if (lastVisibleItemPosition != lastCompletelyVisibleItemPosition && lastVisibleItemPosition == adapter.itemCount - 1) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The last child view stands for the partly visible last row. top is how
                        // far its bottom sticks out below the list, and height is the part still
                        // visible. For a 100px row sticking out 30px, top is 30 and height is 70,
                        // so the list scrolls 30 and shows the whole row, which makes the next
                        // idle state load more. For an 80px overhang, top is 80 and height is 20,
                        // so it scrolls back 20 and hides the row.
                        val childAt = recyclerView.getChildAt(recyclerView.childCount - 1)
                        val top = childAt.bottom - recyclerView.height
                        val height = childAt.height - top
                        if (top > height) {
                            recyclerView.smoothScrollBy(0, -height)
                        } else {
                            recyclerView.smoothScrollBy(0, top)
                        }
                    }
                } else if (lastVisibleItemPosition == lastCompletelyVisibleItemPosition && lastVisibleItemPosition == adapter.itemCount - 1) {
                    // 加载更多
                    adapter.loadMore()
                }
            }
        }
    }
}
