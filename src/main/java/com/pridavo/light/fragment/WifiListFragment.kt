/*
 * Shows nearby Wi-Fi networks in a pinned-section list with a slide-up panel for the active
 * network, and keeps both in step with scan and connection broadcasts. onViewCreated builds the
 * adapter and listeners. It then reads the first scan results on a background thread and, back on
 * the UI thread, fills the list, registers wifiReceiver and starts HandleScanResultTask.
 * Broadcasts go to refreshWifiList, onNetworkStateChanged and onWifiToggle, which redraw the list,
 * the active-network layout, the toggle button and the Wi-Fi-off view. Clicks and the long-press
 * menu share one WifiConnector, and its WifiSelectCallback records the chosen network in
 * WifiStore.
 */
package com.pridavo.light.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.afollestad.materialdialogs.MaterialDialog
import com.ralbenex.ads.SSAdView
import com.pridavo.light.R
import com.pridavo.light.ResourceIds.ViewIds
import com.pridavo.light.model.Wifi
import com.pridavo.light.scan.WifiStore
import com.pridavo.light.scan.WifiConnector
import com.pridavo.light.scan.WifiScanner
import com.pridavo.light.scan.WifiUtils
import com.pridavo.light.task.HandleScanResultTask
import com.pridavo.light.task.QueryPasswordTask
import com.pridavo.light.utils.NetworkStateUtils
import com.pridavo.light.view.adapter.WifiControlAdapter
import com.pridavo.light.view.adapter.WifiListAdapter
import com.pridavo.light.view.component.WifiOffView
import com.pridavo.light.view.widget.ActiveWifiLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.pridavo.util.AppUtils
import com.pridavo.util.Logger
import de.halfbit.pinnedsection.PinnedSectionListView
import org.jetbrains.anko.async
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onItemClick
import org.jetbrains.anko.onItemLongClick
import org.jetbrains.anko.runOnUiThread

class WifiListFragment : BaseFragment() {


    /**
     * Created in onViewCreated and null before that, which is why later callers use ?. or !!.
     */
    private var wifiAdapter: WifiListAdapter? = null

    /**
     * Set near the end of onViewCreated, after the click listeners are attached; those listeners
     * only dereference it when a click arrives.
     */
    private var wifiConnector: WifiConnector? = null

    /**
     * The header ad view is inflated on its own and added to the list in refreshHeader; the other
     * comes from the active-network layout. Both follow the fragment's resume, pause and destroy
     * calls.
     */
    private var headerAdView: SSAdView? = null
    private var activeAdView: SSAdView? = null

    /**
     * Makes refreshWifiList start QueryPasswordTask only on the first scan-result update for this
     * fragment instance.
     */
    private var scanned = false

    /**
     * Scanning runs only between onResume and onStop.
     */
    private val wifiScanner = WifiScanner()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.frag_main, container, false);
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inflated with a null parent because addHeaderView in refreshHeader attaches it to the
        // list.
        headerAdView = LayoutInflater.from(activity).inflate(R.layout.view_main_fragment_header, null) as SSAdView
        activeAdView = view!!.findViewById<ActiveWifiLayout>(ViewIds.activeWifiLayout).adView

        wifiAdapter = WifiListAdapter(activity)
        view.findViewById<PinnedSectionListView>(ViewIds.listView).setAdapter(wifiAdapter)
        view.findViewById<PinnedSectionListView>(ViewIds.listView).setShadowVisible(false)

        // The scan results are read off the UI thread and applied on the UI thread; if the
        // fragment has lost its activity by then, nothing is applied.
        async {

            val wifiList = WifiUtils.scanResults()

            (getActivity() ?: return@async).runOnUiThread {

                // Passing null makes updateActiveWifi fall back to WifiStore's current network.
                updateActiveWifi(null)

                // Only when an active network is known do the layout and adapter receive its
                // detailed state; otherwise neither is updated here.
                val networkInfo = WifiUtils.getActiveNetworkInfo()
                if (networkInfo != null) {
                    val detailedState = networkInfo.detailedState
                    view.findViewById<ActiveWifiLayout>(ViewIds.activeWifiLayout).updateState(detailedState)
                    wifiAdapter?.setDetailedState(detailedState)
                }

                wifiAdapter!!.setWifis(wifiList)

                // The receiver is registered only after the adapter holds the first results, so
                // broadcast refreshes replace a filled list; onDestroyView unregisters it.
                registerReceiver()

                HandleScanResultTask.start()

            }


        }



        // the list has a header view, so item positions are shifted by one
        view.findViewById<PinnedSectionListView>(ViewIds.listView).onItemClick { parent: AdapterView<*>?, view1: View?, position: Int, id: Long ->
            val selectedWifi = WifiStore.getCurrentWifi()

            val clickedWifi = wifiAdapter!!.getWifi(position - 1)
            // Clicking the network that is already current opens the panel instead of
            // reconnecting, but only while Wi-Fi is connected; any other row goes to the
            // connector.
            if (selectedWifi.equals(clickedWifi)) {
                if (WifiUtils.isWifiConnected()) {
                    view.findViewById<SlidingUpPanelLayout>(ViewIds.slidingLayout).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
                }
            } else {
                wifiConnector!!.onWifiClick(clickedWifi)
            }
        }

        view.findViewById<PinnedSectionListView>(ViewIds.listView).onItemLongClick { parent: AdapterView<*>?, view1: View?, position: Int, id: Long ->
            val wifi = wifiAdapter!!.getWifi(position - 1)
            showWifiMenu(wifi)
            // Returning true consumes the long press.
            true
        }

        wifiConnector = WifiConnector(activity)
        // WifiSelectCallback is a singleton object, so it writes to WifiStore without holding a
        // reference to this fragment.
        wifiConnector!!.setListener(WifiSelectCallback)

        // Any panel state other than EXPANDED, including dragging, is treated as collapsed, and a
        // tap expands it.
        view.findViewById<FloatingActionButton>(ViewIds.wifiPageToggleBtn).onClick {
            if (view.findViewById<SlidingUpPanelLayout>(ViewIds.slidingLayout).getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                view.findViewById<SlidingUpPanelLayout>(ViewIds.slidingLayout).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED)
            } else {
                view.findViewById<SlidingUpPanelLayout>(ViewIds.slidingLayout).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
            }
        }

        // Keeps the button icon in step with the panel: list icon while expanded, Wi-Fi icon while
        // collapsed.
        view.findViewById<SlidingUpPanelLayout>(ViewIds.slidingLayout).setPanelSlideListener(object : SlidingUpPanelLayout.SimplePanelSlideListener() {
            override fun onPanelExpanded(panel: View?) {
                view.findViewById<FloatingActionButton>(ViewIds.wifiPageToggleBtn).setImageResource(R.drawable.ic_list)
            }

            override fun onPanelCollapsed(panel: View?) {
                view.findViewById<FloatingActionButton>(ViewIds.wifiPageToggleBtn).setImageResource(R.drawable.ic_wifi_white_small)
            }
        })

        if (!WifiUtils.isWifiEnabled()) {
            view.findViewById<WifiOffView>(ViewIds.wifiOffView).show()
        }

        // When connected, expandPanelDelayed shows the button and opens the panel; otherwise the
        // button stays hidden.
        if (WifiUtils.isWifiConnected()) {
            expandPanelDelayed()
        } else {
            view.findViewById<FloatingActionButton>(ViewIds.wifiPageToggleBtn).visibility = View.GONE
        }

        refreshHeader(view)
    }

    /**
     * Removing before adding keeps the header from being attached twice when this runs again on
     * the same list.
     */
    private fun refreshHeader(view: View) {
        if (view.findViewById<PinnedSectionListView>(ViewIds.listView).getHeaderViewsCount() != 0) {
            view.findViewById<PinnedSectionListView>(ViewIds.listView).removeHeaderView(headerAdView)
        }
        view.findViewById<PinnedSectionListView>(ViewIds.listView).addHeaderView(headerAdView)
        // Ads load after a 500 ms pause on a background thread, then on the UI thread; if the
        // activity is gone by then, neither ad loads.
        async {
            Thread.sleep(500)
            (getActivity() ?: return@async).runOnUiThread {
                headerAdView?.loadAd()
                activeAdView?.loadAd()
            }
        }
    }

    /**
     * Shows the toggle button at once, then expands the panel 1500 ms later.
     */
    fun expandPanelDelayed() {
        view!!.findViewById<FloatingActionButton>(ViewIds.wifiPageToggleBtn).visibility = View.VISIBLE
        async {
            Thread.sleep(1500)
            // A screen left within that time is not touched.
            (getActivity() ?: return@async).runOnUiThread {
                view?.findViewById<SlidingUpPanelLayout>(ViewIds.slidingLayout)?.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
            }
        }
    }

    /**
     * All six actions are local broadcasts registered through AppUtils; the receiver below acts on
     * three of them, and the three network-check actions match no branch.
     */
    fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.pridavo.light.action.scan_result_update")
        intentFilter.addAction("com.pridavo.light.action.state_change")
        intentFilter.addAction("com.pridavo.light.action.wifi_toggle")
        intentFilter.addAction("com.pridavo.light.action.network_checking")
        intentFilter.addAction("com.pridavo.light.action.network_check_error")
        intentFilter.addAction("com.pridavo.light.action.network_check_success")
        AppUtils.registerLocalReceiver(wifiReceiver, intentFilter)
    }

    override fun onResume() {
        super.onResume()
        wifiScanner.startScan()
        headerAdView?.resume()
        activeAdView?.resume()
    }

    override fun onStop() {
        super.onStop()
        wifiScanner.stopScan()
    }

    override fun onPause() {
        super.onPause()
        headerAdView?.pause()
        activeAdView?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here pairs with the registration made in onViewCreated's UI callback.
        AppUtils.unregisterLocalReceiver(wifiReceiver)
        headerAdView?.destroy()
        activeAdView?.destroy()
    }

    /**
     * Uses wifi, or WifiStore.getCurrentWifi() when it is null, shows the result in the
     * active-network layout and returns it; the fragment's view must exist.
     */
    fun updateActiveWifi(wifi: Wifi?): Wifi {
        val active = wifi ?: WifiStore.getCurrentWifi()
        val activeWifiLayout = this.view!!.findViewById<ActiveWifiLayout>(ViewIds.activeWifiLayout)
        activeWifiLayout?.updateWifi(active)
        return active
    }


    private val wifiReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }
            val action = intent.action ?: return
            // Broadcasts that arrive while the activity is missing or finishing are dropped.
            if (activity == null || activity.isFinishing) {
                return
            }

            getActivity().runOnUiThread(
                    {
                        if (TextUtils.equals("com.pridavo.light.action.scan_result_update", action)) {
                            refreshWifiList()
                        } else if (TextUtils.equals("com.pridavo.light.action.state_change", action)) {
                            // The state_change broadcast carries its DetailedState as a
                            // serializable extra; any state change also hides the Wi-Fi-off view.
                            val state = intent.getSerializableExtra("extra") as NetworkInfo.DetailedState
                            onNetworkStateChanged(state)
                            view!!.findViewById<WifiOffView>(ViewIds.wifiOffView).hide()
                        } else if (TextUtils.equals("com.pridavo.light.action.wifi_toggle", action)) {
                            onWifiToggle()
                        }
                    }
            )


        }
    }

    /**
     * Rebuilds the list from WifiStore rather than from the broadcast, then refreshes the active
     * network.
     */
    fun refreshWifiList() {
        getActivity().runOnUiThread {
            if (!scanned) {
                // Example: the first scan_result_update starts QueryPasswordTask with the stored
                // list and sets scanned; every later update only refreshes the adapter.
                QueryPasswordTask.start(WifiStore.getWifiList())
                scanned = true
            }
            wifiAdapter?.setWifis(WifiStore.getWifiList())
            updateActiveWifi(null)
        }

    }

    /**
     * Updates the layout and adapter with the new state. On any state that is not connected, the
     * toggle button is hidden and the panel collapsed, so it is not left open. The list is
     * refreshed afterwards in every case.
     */
    fun onNetworkStateChanged(state: NetworkInfo.DetailedState) {
        getActivity().runOnUiThread {
            val activeWifiLayout = view!!.findViewById<ActiveWifiLayout>(ViewIds.activeWifiLayout)
            activeWifiLayout?.updateState(state)
            wifiAdapter?.setDetailedState(state)
            if (!NetworkStateUtils.isConnected(state)) {
                view!!.findViewById<FloatingActionButton>(ViewIds.wifiPageToggleBtn).visibility = View.GONE
                view!!.findViewById<SlidingUpPanelLayout>(ViewIds.slidingLayout).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED)
            }
        }
        refreshWifiList()
    }

    /**
     * Reads the enabled flag from WifiUtils rather than from the broadcast and shows or hides the
     * Wi-Fi-off view to match.
     */
    fun onWifiToggle() {
        if (WifiUtils.isWifiEnabled()) {
            view!!.findViewById<WifiOffView>(ViewIds.wifiOffView).hide()
        } else {
            view!!.findViewById<WifiOffView>(ViewIds.wifiOffView).show()
        }
    }

    override fun getScreenName(): String {
        return ""
    }


    /**
     * Builds a dialog titled with the SSID, whose rows come from WifiControlAdapter; each row's
     * tag holds the string resource id that selects a branch below. A null wifi shows nothing.
     */
    fun showWifiMenu(wifi: Wifi?) {
        if (wifi == null)
            return
        MaterialDialog.Builder(activity)
                .title(wifi.ssid)
                .backgroundColorRes(R.color.white)
                .adapter(WifiControlAdapter(activity, wifi),
                        { dialog, itemView, which, text ->
                            try {

                                val actionTag = itemView.tag
                                if (actionTag == R.string.share) {
                                    wifiConnector!!.showDialog(wifi, true)
                                } else if (actionTag == R.string.connect) {
                                    wifiConnector!!.onWifiClick(wifi)
                                } else if (actionTag == R.string.disconnect) {
                                    WifiUtils.disconnect()
                                } else if (actionTag == R.string.forget_network) {
                                    if (WifiUtils.forgetNetwork(wifi.ssid, wifi.capabilities)) {
                                        // After a successful forget, networkId is set to -1, the
                                        // value Android's WifiManager uses for a network with no
                                        // saved configuration.
                                        wifi.networkId = -1
                                    }
                                } else if (actionTag == R.string.modify_password) {
                                    wifiConnector!!.onModifyPassword(wifi)
                                }

                            } catch (e: Exception) {
                                // An exception from any action is only logged, so the dialog still
                                // closes below.
                                Logger.printStackTrace(e)
                            }

                            dialog.dismiss()
                        })
                .build()
                .show()
    }

    /**
     * When selected is true, the connected network becomes WifiStore's selected network and is
     * tagged with the current time in milliseconds; HandleScanResultTask is restarted either way.
     */
    private object WifiSelectCallback : WifiConnector.ConnectListener {
        override fun onWifiConnect(connectedWifi: Wifi?, selected: Boolean) {
            if (selected) {
                WifiStore.selectedWifi = connectedWifi
                WifiStore.selectedWifi.tag = System.currentTimeMillis()
            }
            HandleScanResultTask.start()
        }
    }


    /**
     * DRAGGING counts as expanded, so a panel that is mid-slide reports true.
     */
    fun isPanelExpanded(): Boolean {
        return if (view!!.findViewById<SlidingUpPanelLayout>(ViewIds.slidingLayout) != null) {
            val state = view!!.findViewById<SlidingUpPanelLayout>(ViewIds.slidingLayout).getPanelState()
            (state == SlidingUpPanelLayout.PanelState.DRAGGING
                    || state == SlidingUpPanelLayout.PanelState.EXPANDED)
        } else {
            false
        }
    }

    /**
     * The button icon change follows from the slide listener's onPanelCollapsed.
     */
    fun collapsePanel() {
        if (view!!.findViewById<SlidingUpPanelLayout>(ViewIds.slidingLayout) != null) {
            view!!.findViewById<SlidingUpPanelLayout>(ViewIds.slidingLayout).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED)
        }
    }
}
