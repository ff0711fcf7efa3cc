/*
 * Shows news items as rows with an optional cover image, a title and a meta line of source and
 * read count. setNews swaps in the given list, addNews appends to whatever list is current, and
 * both refresh the list.
 */
package com.pridavo.light.view.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pridavo.light.R
import com.pridavo.light.ResourceIds.ViewIds
import com.pridavo.light.model.News

class NewsAdapter(private val context: Context) : BaseAdapter() {

    /**
     * After setNews this holds the caller's own ArrayList, not a copy, so a later addNews adds
     * into that same list object.
     */
    private var newsList = arrayListOf<News>()

    override fun getCount(): Int {
        return newsList.size
    }

    override fun getView(position: Int, _convertView: View?, parent: ViewGroup?): View {
        val convertView: View = _convertView ?: LayoutInflater.from(context).inflate(R.layout.item_discover_news, null)
        val news = newsList[position]
        // Rows are recycled, so visibility is set in both branches. A recycled row that had hidden
        // its cover must show it again.
        if (!TextUtils.isEmpty(news.cover)) {
            convertView.findViewById<ImageView>(ViewIds.cover).visibility = View.VISIBLE
            Glide.with(context).load(news.cover).placeholder(R.color.grey_light)
                    .into(convertView.findViewById<ImageView>(ViewIds.cover))
        } else {
            convertView.findViewById<ImageView>(ViewIds.cover).visibility = View.GONE
        }
        convertView.findViewById<TextView>(ViewIds.title).text = news.title
        // For example, a source of X with 120 reads gives "X | 120 " followed by the reads_count
        // string.
        convertView.findViewById<TextView>(ViewIds.meta).text = "${news.source} | ${news.reads} ${context.getString(R.string.reads_count)}"
        return convertView
    }

    override fun getItem(position: Int): Any {
        return newsList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setNews(news: ArrayList<News>) {
        this.newsList = news
        notifyDataSetChanged()
    }

    fun addNews(news: ArrayList<News>) {
        newsList.addAll(news)
        notifyDataSetChanged()
    }
}
