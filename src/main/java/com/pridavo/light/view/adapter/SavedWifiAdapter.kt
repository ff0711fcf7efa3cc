/*
 * Lists saved networks by SSID, one text row each. The list is null until setWifiList runs and
 * getCount reports zero meanwhile, so getView and its non-null assertion are only reached after a
 * list is set.
 */
package com.pridavo.light.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.pridavo.light.R
import com.pridavo.light.ResourceIds.ViewIds
import com.pridavo.light.model.Wifi

class SavedWifiAdapter(private val context: Context) : BaseAdapter() {

    private var wifiList: List<Wifi>? = null

    override fun getCount(): Int {
        return wifiList?.size ?: 0
    }

    override fun getView(position: Int, _convertView: View?, parent: ViewGroup?): View {
        val convertView: View = _convertView ?: LayoutInflater.from(context).inflate(R.layout.item_saved_wifi, null)
        val ssid = convertView.findViewById<TextView>(ViewIds.ssid)

        ssid.text = wifiList!![position].ssid

        return convertView
    }

    override fun getItem(position: Int): Any {
        return wifiList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it appear on the next
     * refresh.
     */
    fun setWifiList(list: List<Wifi>) {
        this.wifiList = list
        notifyDataSetChanged()
    }
}
