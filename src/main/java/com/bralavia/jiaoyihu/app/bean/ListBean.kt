/*
 * Common shape for list results: the items and whether more remain.
 */
package com.bralavia.jiaoyihu.app.bean

import java.util.ArrayList

interface ListBean<T> {
    val list: ArrayList<T>
    val hasMore: Boolean
}
