/*
 * Turns the SwipeRefreshLayout's refresh indicator on or off through isRefreshing.
 */
package com.bralavia.jiaoyihu.app.utils.extension

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * 正在刷新
 */
fun SwipeRefreshLayout.refreshing() {
    isRefreshing = true
}

/**
 * 停止刷新
 */
fun SwipeRefreshLayout.stopRefresh() {
    isRefreshing = false
}
