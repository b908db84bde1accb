/*
 * Holds the counts of the user's unfinished orders as buyer and as seller.
 */
package com.bralavia.jiaoyihu.app.bean

data class UnfinishedOrderBean(
    val buyerUnfinisheds: Int,
    val sellerUnfinisheds: Int
)
