/*
 * Shows a list of devices as rows of IP and MAC address text, inflated from one row layout. The
 * list stays null until setItems supplies one. getCount reports zero for null, so the list widget
 * never asks for a row, or reaches the non-null assertions, before then.
 */
package com.pridavo.light.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.pridavo.light.R
import com.pridavo.light.ResourceIds.ViewIds
import com.pridavo.light.model.ApDevice

@SuppressLint("SetTextI18n")
class ApDevicesAdapter(private val context: Context) : BaseAdapter() {

    private var items: List<ApDevice>? = null

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun getView(position: Int, _convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled row when one is given. Only one row layout exists, so any
        // convertView fits.
        val convertView: View = _convertView ?: LayoutInflater.from(context).inflate(R.layout.item_ap_devices_list, null)
        val item = items!![position]

        convertView.findViewById<TextView>(ViewIds.ip).text = "IP: ${item.ip}"
        convertView.findViewById<TextView>(ViewIds.mac).text = "MAC: ${item.mac}"

        return convertView
    }

    override fun getItem(position: Int): Any {
        return items!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setItems(items: List<ApDevice>) {
        this.items = items
        notifyDataSetChanged()
    }
}
