/*
 * Shows details of the Wi-Fi network taken from WifiStore and lets the user forget it.
 * onViewCreated fills in the SSID. It fills the list only when both a scan result for the
 * network's BSSID and the current connection info are found. The forget button opens a
 * confirmation dialog. Its neutral button runs forgetNetwork off the main thread and then finishes
 * the hosting activity on the UI thread.
 */
package com.pridavo.light.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.pridavo.light.R
import com.pridavo.light.model.Wifi
import com.pridavo.light.scan.WifiStore
import com.pridavo.light.scan.WifiUtils
import com.pridavo.light.view.adapter.WifiDetailAdapter
import com.pridavo.util.Logger
import org.jetbrains.anko.async
import org.jetbrains.anko.onClick
import org.jetbrains.anko.runOnUiThread

class WifiDetailFragment : BaseFragment() {
    /**
     * This is read once, when the fragment is constructed, so later changes to the current network
     * in WifiStore do not show here.
     */
    private val wifi: Wifi = WifiStore.getCurrentWifi()
    private var detailAdapter: WifiDetailAdapter? = null
    private val View.ssidView: TextView get() = findViewById(R.id.ssidView)
    private val View.listView: ListView get() = findViewById(R.id.listView)
    private val View.forgetBtn: View get() = findViewById(R.id.forgetBtn)
    private val View.shareBtn: View get() = findViewById(R.id.shareBtn)
    override fun getScreenName() = "WifiDetailFragment"

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.frag_wifi_detail, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.ssidView.text = wifi.ssid
        val result = WifiUtils.getScanResult(wifi.bssid)
        val info = WifiUtils.getConnectionInfo()
        // If either lookup returns null, no adapter is set and the list stays empty.
        if (result != null && info != null) {
            detailAdapter = WifiDetailAdapter(activity, result, info)
            view.listView.adapter = detailAdapter
        }
        view.forgetBtn.onClick {
            showForgetDialog(wifi)
        }
        view.shareBtn.onClick { }
    }

    fun showForgetDialog(wifi: Wifi) {
        MaterialDialog.Builder(activity)
                .title(wifi.ssid)
                .content(R.string.forget_network_confirm)
                .neutralText(R.string.forget)
                .backgroundColorRes(R.color.white)
                .negativeText(R.string.cancel)
                .callback(object : MaterialDialog.ButtonCallback() {
                    override fun onNeutral(dialog: MaterialDialog?) {
                        // The dialog is dismissed before the background forget call starts.
                        dialog!!.dismiss()
                        async {
                            val result = WifiUtils.forgetNetwork(wifi.ssid, wifi.capabilities)
                            (getActivity() ?: return@async).runOnUiThread {
                                Logger.debug("ssss", "result:$result")
                                finishActivity()
                            }
                        }
                    }
                })
                .build().show()
    }
}
