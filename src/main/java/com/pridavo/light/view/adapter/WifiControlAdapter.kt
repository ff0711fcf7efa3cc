/*
 * Builds the menu of actions for one network as string resource ids, once in init, from the
 * network's state, then shows each action as an icon and title row. The list is fixed at
 * construction, so a change in the network's state needs a new adapter. Each row's tag and getItem
 * both give its string id.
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
import com.pridavo.light.model.Wifi
import com.pridavo.light.scan.WifiStore

class WifiControlAdapter(private val context: Context, private val wifi: Wifi) : BaseAdapter() {

    /**
     * String resource ids in display order. When share is present it is always first.
     */
    private var controlItems: List<Int>

    init {
        // Stays empty for a network that is not current, not usable and open, giving a menu with
        // no rows.
        var data = intArrayOf()
        // Checked first, so the current network gets disconnect whatever its isUsable or isSaved
        // values.
        if (WifiStore.getCurrentWifi() == wifi) { //当前已连接
            data = intArrayOf(
                    R.string.share,
                    R.string.disconnect,
                    R.string.forget_network
            )
        } else if (wifi.isUsable) { //可用
            data = if (wifi.isSaved) //网络已保存
                intArrayOf(
                        R.string.share,
                        R.string.connect,
                        R.string.modify_password,
                        R.string.forget_network
                )
            else //未保存
                intArrayOf(
                        R.string.share,
                        R.string.connect,
                        R.string.modify_password
                )
        } else if (!wifi.isOpen) { //不可用
            data = intArrayOf(
                    R.string.share,
                    R.string.connect
            )
        }
        this.controlItems = data.toList()
        // Drop the leading "share" entry when the network cannot be shared
        if (!wifi.isShareable) {
            // drop(1) on an empty list yields an empty list. For example, a usable, unsaved,
            // unshareable network ends with connect and modify_password, two rows.
            this.controlItems = controlItems.drop(1)
        }
    }

    override fun getCount(): Int {
        return controlItems.size
    }

    override fun getView(position: Int, _convertView: View?, parent: ViewGroup?): View {
        val convertView: View = _convertView ?: LayoutInflater.from(context).inflate(R.layout.item_wifi_control, null)

        // Each case sets both icon and title, so a recycled row does not keep the previous
        // action's look.
        when (controlItems[position]) {
            R.string.connect -> {
                convertView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.ic_to_connect)
                convertView.findViewById<TextView>(ViewIds.title).setText(R.string.connect)
            }
            R.string.disconnect -> {
                convertView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.ic_disconnect)
                convertView.findViewById<TextView>(ViewIds.title).setText(R.string.disconnect)
            }
            R.string.modify_password -> {
                convertView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.ic_modify)
                convertView.findViewById<TextView>(ViewIds.title).setText(R.string.modify_password)
            }
            R.string.forget_network -> {
                convertView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.ic_delete)
                convertView.findViewById<TextView>(ViewIds.title).setText(R.string.forget_network)
            }
            R.string.share -> {
                convertView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.ic_public_wifi)
                convertView.findViewById<TextView>(ViewIds.title).setText(R.string.share)
            }
        }
        // The tag carries the action's string id, so code holding only the row view can tell which
        // action it stands for.
        convertView.tag = controlItems[position]

        return convertView
    }

    override fun getItem(position: Int): Any {
        return controlItems[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
