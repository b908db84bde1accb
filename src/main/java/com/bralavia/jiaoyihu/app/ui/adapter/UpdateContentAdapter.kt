/*
 * Feeds a list of strings to a ListView, one item_update_content row each. A recycled convertView
 * is reused and only its text is replaced, and each position serves as its item id.
 */
package com.bralavia.jiaoyihu.app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.utils.extension.createView

/**
 * The update notes, a line each.
 */
class UpdateContentAdapter(private val contents: List<String>, private val context: Context) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: R.layout.item_update_content.createView(parent)
        view.findViewById<TextView>(R.id.tvContent).text = contents[position]
        return view
    }

    override fun getItem(position: Int): Any = contents[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = contents.size
}
