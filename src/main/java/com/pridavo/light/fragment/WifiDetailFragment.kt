package com.pridavo.light.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.pridavo.light.R
import com.pridavo.light.model.Wifi
import com.pridavo.light.scan.WifiCache
import com.pridavo.light.scan.WifiUtils
import com.pridavo.light.view.adapter.WifiDetailAdapter
import com.pridavo.util.Logger
import kotlinx.android.synthetic.main.frag_wifi_detail.view.*
import org.jetbrains.anko.async
import org.jetbrains.anko.onClick
import org.jetbrains.anko.runOnUiThread

class WifiDetailFragment : BaseFragment() {
    /**
     * Read once when the fragment is constructed, so the screen keeps showing this network even if
     * the active cache entry changes later.
     */
    private val wifi: Wifi = WifiCache.getActiveWifi()
    private var detailAdapter: WifiDetailAdapter? = null
    override val arity: String
        get() = "WifiDetailFragment"

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.frag_wifi_detail, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.ssidView.text = wifi.ssid
        val result = WifiUtils.getScanResult(wifi.bssid)
        val info = WifiUtils.getConnectionInfo()
        // The detail list is filled only when both a scan result for this BSSID and connection
        // info exist; otherwise it stays empty while the SSID and buttons still show.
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
                .a(wifi.ssid)
                .b(R.string.forget_network_confirm)
                .d(R.string.forget)
                .g(R.color.white)
                .e(R.string.cancel)
                .a(object : MaterialDialog.ButtonCallback() {
                    override fun c(dialog: MaterialDialog?) {
                        // The dialog is closed before the background work starts, so it does not
                        // stay up while forgetNetwork runs.
                        dialog!!.dismiss()
                        async {
                            // Runs off the main thread; the result is handled back on the UI
                            // thread.
                            val result = WifiUtils.forgetNetwork(wifi.ssid, wifi.capabilities)
                            (getActivity() as Context).runOnUiThread {
                                Logger.debug("ssss", "result:$result")
                                finish()
                            }
                        }
                    }
                })
                .e().show()
    }
}
