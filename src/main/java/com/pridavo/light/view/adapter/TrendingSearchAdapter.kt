/*
 * Lists trending search labels, showing a hot icon only for entries whose count equals 1.
 * setTrendingList may pass null, which empties the list because getCount then reports zero, so the
 * row lookups are never reached with a null list.
 */
package com.pridavo.light.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.pridavo.light.R
import com.pridavo.light.ResourceIds.ViewIds
import com.pridavo.light.model.LabeledCount

class TrendingSearchAdapter(private val context: Context) : BaseAdapter() {

    private var trendingList: List<LabeledCount>? = null

    override fun getCount(): Int {
        return trendingList?.size ?: 0
    }

    override fun getView(position: Int, _convertView: View?, parent: ViewGroup?): View {
        val convertView: View = _convertView ?: run {
            LayoutInflater.from(context).inflate(R.layout.item_trending_searchs, null)
        }
        val item = trendingList!![position]

        convertView.findViewById<TextView>(ViewIds.trendText).text = item.label

        // Both branches set visibility because rows are recycled. For example, a count of 1 shows
        // the icon and a count of 5 hides it.
        if (item.count == 1) {
            convertView.findViewById<ImageView>(ViewIds.hotIcon).visibility = View.VISIBLE
        } else {
            convertView.findViewById<ImageView>(ViewIds.hotIcon).visibility = View.GONE
        }

        return convertView
    }

    override fun getItem(position: Int): Any {
        return trendingList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setTrendingList(list: List<LabeledCount>?) {
        this.trendingList = list
        this.notifyDataSetChanged()
    }
}
