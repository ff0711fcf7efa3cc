/*
 * Shows a fixed set of two tools, each an icon and a title taken from two parallel resource arrays
 * sized by the icon array. getItem and getItemId both give the title's string resource id.
 */
package com.pridavo.light.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pridavo.light.R
import com.pridavo.light.ResourceIds.ViewIds

class ToolBoxAdapter(private val context: Context) : BaseAdapter() {

    private val icons = intArrayOf(
            R.drawable.ic_smart_wifi,
            R.drawable.ic_hotspot
    )
    private val titles = intArrayOf(
            R.string.smart_wifi,
            R.string.hotspot
    )

    override fun getCount(): Int {
        return icons.size
    }

    override fun getView(position: Int, _convertView: View?, parent: ViewGroup?): View {
        val convertView:View = _convertView ?: LayoutInflater.from(context).inflate(R.layout.item_tool_box, null)

        // Glide loads the drawable resource id directly into the icon view.
        Glide.with(context).load(icons[position]).into(convertView.findViewById<ImageView>(ViewIds.icon))
        convertView.findViewById<TextView>(ViewIds.title).setText(titles[position])

        // Rows at odd positions, here position 1, get their border view shifted left by the dp1
        // dimension through a negative left margin.
        if (position % 2 != 0) {
            val params = convertView.findViewById<View>(ViewIds.border).layoutParams as FrameLayout.LayoutParams
            params.leftMargin = context.resources.getDimensionPixelSize(R.dimen.dp1) * -1
            convertView.findViewById<View>(ViewIds.border).layoutParams = params
        }

        return convertView
    }

    override fun getItem(position: Int): Any {
        return titles[position]
    }

    override fun getItemId(position: Int): Long {
        return titles[position].toLong()
    }
}
