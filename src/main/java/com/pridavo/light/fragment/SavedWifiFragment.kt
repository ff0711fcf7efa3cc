/*
 * Shows the networks saved on the device in a list and lets the user forget one. onViewCreated
 * builds the adapter, wires row taps to forgetWifi, and calls refreshWifis. refreshWifis reads the
 * saved networks on a background thread and then hands them to the adapter on the UI thread.
 * Confirming the dialog calls WifiUtils.forgetNetwork off the main thread, and the list reloads
 * only when that call returns true.
 */
package com.pridavo.light.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import com.afollestad.materialdialogs.MaterialDialog
import com.pridavo.light.R
import com.pridavo.light.ResourceIds
import com.pridavo.light.model.Wifi
import com.pridavo.light.scan.WifiUtils
import com.pridavo.light.view.adapter.SavedWifiAdapter
import com.pridavo.util.Logger
import org.jetbrains.anko.async
import org.jetbrains.anko.onItemClick

class SavedWifiFragment : BaseFragment() {
    private var adapter: SavedWifiAdapter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.frag_saved_wifi, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must be set before refreshWifis runs, because its UI-thread callback
        // dereferences it with !!.
        adapter = SavedWifiAdapter(activity)
        this.view!!.findViewById<ListView>(ResourceIds.ViewIds.listView).adapter = adapter
        this.view!!.findViewById<ListView>(ResourceIds.ViewIds.listView)
            .onItemClick { _: AdapterView<*>?, _: View?, position: Int, _: Long -> forgetWifi(adapter!!.getItem(position) as Wifi) }
        refreshWifis()

    }

    /**
     * If the fragment has lost its activity by the time the lookup finishes, the result is dropped
     * and the list is left unchanged.
     */
    fun refreshWifis() {
        async {
            val wifis = WifiUtils.getSavedWifis()
            (getActivity() ?: return@async).runOnUiThread { adapter!!.setWifiList(wifis) }
        }
    }

    fun forgetWifi(wifi: Wifi) {
        // The neutral button is the forget action; the negative button only closes the dialog.
        var dialog = MaterialDialog.Builder(activity).title(wifi.ssid)
            .content(R.string.forget_network_confirm)
            .neutralText(R.string.forget)
            .backgroundColorRes(R.color.white)
            .negativeText(R.string.cancel)
        dialog.callback(object : MaterialDialog.ButtonCallback() {
            @SuppressLint("CheckResult")
            override fun onNeutral(materialDialog: MaterialDialog?) {
                materialDialog!!.dismiss()
                async {
                    // The network is identified by both its ssid and its capabilities.
                    val result = WifiUtils.forgetNetwork(wifi.ssid, wifi.capabilities)
                    (getActivity() ?: return@async).runOnUiThread {
                        Logger.debug("ssss", "result:$result")
                        // On a false result the row stays in place and nothing is reloaded.
                        if (result) {
                            refreshWifis()
                        }
                    }
                }
            }
        })
        dialog.build().show()
    }

    override fun getScreenName(): String {
        return "SavedWifiFragment"
    }

}
