/*
 * Fills a fixed-order list of title/value rows describing one connected Wi-Fi network. Link speed,
 * frequency, BSSID, IP address and RSSI are read from the WifiInfo, and the security label from
 * the ScanResult. detailLabels holds string resource ids that serve both as row titles and as the
 * keys getView switches on. getCount must run before rows are built, because it may drop the
 * frequency row.
 */
package com.pridavo.light.view.adapter

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.text.TextUtils
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.pridavo.light.R
import com.pridavo.light.ResourceIds.ViewIds
import com.pridavo.light.scan.SignalUtils
import com.pridavo.light.scan.WifiUtils
import com.pridavo.util.AppUtils
import com.pridavo.util.Logger

class WifiDetailAdapter(private val context: Context, private val scanResult: ScanResult, private val wifiInfo: WifiInfo) : BaseAdapter() {
    /**
     * The order here is the on-screen row order, and getItem returns these ids as the row items.
     */
    private var detailLabels = arrayOf(R.string.signal_strength, R.string.security, R.string.link_speed, R.string.frequency, R.string.mac_address, R.string.private_ip)


    override fun getCount(): Int {
        // Probes the frequency getter. If reading it throws, the list is rebuilt without the
        // frequency row, so getView never reaches that branch. The probe runs on every getCount
        // call.
        try {
            wifiInfo.frequency
        } catch (e: Throwable) {
            Logger.printStackTrace(e)
            detailLabels = arrayOf(R.string.signal_strength, R.string.security, R.string.link_speed, R.string.mac_address, R.string.private_ip)
        }
        return detailLabels.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // All rows share one layout, so any recycled view can be rebound here; each branch below
        // sets the title again.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_wifi_detail, null)
        when (detailLabels[position]) {
            R.string.frequency -> {
                view.findViewById<TextView>(ViewIds.title).setText(R.string.frequency)
                var band = ""
                val frequency = wifiInfo.frequency
                // For example, 2437 MHz falls in 2400..2499 and shows the 2.4 GHz label, and 5180
                // MHz shows the 5 GHz label. Any other value is only logged, and the value text is
                // not set.
                if (frequency in 2400..2499) {
                    band = AppUtils.getString(R.string.wifi_band_24ghz)
                } else if (frequency in 4900..5899) {
                    band = AppUtils.getString(R.string.wifi_band_5ghz)
                } else {
                    Logger.error("", "Unexpected frequency $frequency")
                }
                if (!TextUtils.isEmpty(band)) {
                    view.findViewById<TextView>(ViewIds.value).setText(band)
                }
            }
            R.string.link_speed -> {
                view.findViewById<TextView>(ViewIds.title).setText(R.string.link_speed)
                view.findViewById<TextView>(ViewIds.value).text = context.resources.getString(R.string.link_speed_format, wifiInfo.linkSpeed)
            }
            R.string.mac_address -> {
                view.findViewById<TextView>(ViewIds.title).setText(R.string.mac_address)
                view.findViewById<TextView>(ViewIds.value).text = wifiInfo.bssid
            }
            R.string.private_ip -> {
                view.findViewById<TextView>(ViewIds.title).setText(R.string.private_ip)
                // formatIpAddress reads the int in little-endian byte order, so 0x0101A8C0 shows
                // as 192.168.1.1.
                view.findViewById<TextView>(ViewIds.value).text = Formatter.formatIpAddress(wifiInfo.ipAddress)
            }
            R.string.security -> {
                view.findViewById<TextView>(ViewIds.title).setText(R.string.security)
                view.findViewById<TextView>(ViewIds.value).text = WifiUtils.getSecurityLabel(scanResult, false)
            }
            R.string.signal_strength -> {
                view.findViewById<TextView>(ViewIds.title).setText(R.string.signal_strength)
                // The RSSI is scaled to a level with 100 steps and shown with a percent sign.
                view.findViewById<TextView>(ViewIds.value).text = "${SignalUtils.calculateSignalLevel(wifiInfo.rssi, 100)}%"
            }
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return detailLabels[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


}
