/*
 * Scrolls to the last adapter position; does nothing when no adapter is set.
 */
package com.bralavia.jiaoyihu.app.utils.extension

import androidx.recyclerview.widget.RecyclerView

/**
 * 滚动到列表最后一个
 */
fun RecyclerView.scrollToLast() {
    val lastPosition = adapter?.let { it.itemCount - 1 }
    lastPosition?.run {
        scrollToPosition(this)
    }
}
