/*
 * Lets the user turn the device's hotspot on and off. The open button checks the name and password
 * fields, saves them to Prefs, builds a Wifi config and enables it through WifiHotspot on a
 * background thread, then switches to the opened panel; the close button disables the hotspot and
 * calls WifiUtils.restoreWifiState. A local broadcast receiver, registered in onViewCreated and
 * removed in onDestroyView, either refreshes the connected-device list or re-reads the hotspot
 * state. lastOpenTime links showOpenedState to updateState, so a closed state reported soon after
 * opening is ignored.
 */
package com.pridavo.light.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pridavo.light.R
import com.pridavo.light.ResourceIds.ViewIds
import com.pridavo.light.activities.MainActivity
import com.pridavo.light.model.ApDevice as APDevice
import com.pridavo.light.model.Wifi
import com.pridavo.light.task.ApCheckTask
import com.pridavo.light.tools.WifiHotspot
import com.pridavo.light.utils.AppStorage
import com.pridavo.light.utils.Analytics
import com.pridavo.light.utils.Prefs
import com.pridavo.light.utils.ZeroPadUtils
import com.pridavo.light.view.adapter.ApDevicesAdapter
import com.pridavo.light.scan.WifiUtils
import com.pridavo.util.AppUtils
import com.pridavo.util.ScreenUtils
import com.pridavo.util.ToastUtils
import com.pridavo.widgets.NoScrollListView
import org.apache.commons.lang3.RandomStringUtils
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onCheckedChange
import org.jetbrains.anko.onClick
import org.jetbrains.anko.runOnUiThread
import java.security.SecureRandom

class HotspotFragment : BaseFragment() {

    /**
     * Created in onViewCreated and null before that, so every use goes through ?. and calls made
     * earlier do nothing.
     */
    private var apManager: WifiHotspot? = null
    private var adapter: ApDevicesAdapter? = null
    /**
     * Wall-clock milliseconds of the last showOpenedState call; updateState measures its 5000 ms
     * grace period from here.
     */
    private var lastOpenTime: Long = 0

    /**
     * Handles the three actions added to the filter in onViewCreated: client-connect broadcasts
     * carry the device list, and every other action makes the fragment re-read the hotspot state.
     */
    private val wifiReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null)
                return
            if ("android.net.wifi.WIFI_AP_CLIENT_CONNECT_ACTION" == intent.action) {
                // The "device_list" extra is expected to be an ArrayList of ApDevice.
                @Suppress("UNCHECKED_CAST")
                updateDeviceList(intent.getSerializableExtra("device_list") as ArrayList<APDevice>)
            } else {
                updateState()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.frag_hotspot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps the soft keyboard hidden when the screen first appears.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        apManager = WifiHotspot(activity)
        // The default typeface and a null transformation method make the password start out
        // readable; PasswordMaskListener switches masking on and off later.
        view.findViewById<EditText>(ViewIds.pwdEditText).typeface = Typeface.DEFAULT
        view.findViewById<EditText>(ViewIds.pwdEditText).transformationMethod = null
        // Runs after apManager is set, because it reads the current hotspot config through it.
        fillWifiFields()

        // Tapping the row flips the switch, and that change then reaches
        // PasswordVisibilityListener.
        view.findViewById<LinearLayout>(ViewIds.passwordSwitchWrapper).onClick(PasswordToggleListener(view))
        view.findViewById<SwitchCompat>(ViewIds.passwordSwitch).onCheckedChange(PasswordVisibilityListener(view))
        view.findViewById<CheckBox>(ViewIds.showPwdCheckBox).onCheckedChange(PasswordMaskListener(view))
        view.findViewById<Button>(ViewIds.openHotspot).onClick {
            // An empty name, or a password under 8 characters while protection is on, shows a
            // toast, focuses the field and stops before anything is saved.
            if (TextUtils.isEmpty(view.findViewById<EditText>(ViewIds.nameEditText).text)) {
                ToastUtils.showToast(R.string.check_hotspot_name)
                view.findViewById<EditText>(ViewIds.nameEditText).requestFocus()
                return@onClick
            }
            if (view.findViewById<SwitchCompat>(ViewIds.passwordSwitch).isChecked && view.findViewById<EditText>(ViewIds.pwdEditText).text.length < 8) {
                ToastUtils.showToast(R.string.check_hotspot_password)
                view.findViewById<EditText>(ViewIds.pwdEditText).requestFocus()
                return@onClick
            }
            // The name is always saved, but the password only when protection is on, so turning
            // protection off keeps the last saved password.
            Prefs.setHotspotName(view.findViewById<EditText>(ViewIds.nameEditText).text.toString())
            val wifi = Wifi()
            wifi.ssid = view.findViewById<EditText>(ViewIds.nameEditText).text.toString()
            // With protection off, wifi.password keeps whatever value Wifi() starts with, and that
            // value is still set as preSharedKey below.
            if (view.findViewById<SwitchCompat>(ViewIds.passwordSwitch).isChecked) {
                Prefs.setHotspotPassword(view.findViewById<EditText>(ViewIds.pwdEditText).text.toString())
                wifi.password = view.findViewById<EditText>(ViewIds.pwdEditText).text.toString()
                wifi.capabilities = 6
            } else {
                wifi.capabilities = 2
            }
            // Enabling runs off the main thread, and view updates are posted back to the UI
            // thread while the fragment is still attached.
            doAsync {
                val cfg = WifiUtils.createWifiConfiguration(wifi, false)
                cfg.preSharedKey = wifi.password
                apManager?.enableHotspot(cfg)
                (getActivity() ?: return@doAsync).runOnUiThread {
                    val animation = AnimationUtils.loadAnimation(activity, R.anim.abc_grow_fade_in_from_bottom)
                    view.findViewById<LinearLayout>(ViewIds.closeWrapper).startAnimation(animation)
                    // The count starts at 0 because no client has connected to a hotspot that was
                    // just opened.
                    view.findViewById<TextView>(ViewIds.deviceCount).text = this@HotspotFragment.getString(R.string.hotspot_connected_device, 0)
                    showOpenedState()
                }
                Analytics.logEvent("hotspot open")
            }
        }

        // Unlike opening, closing runs on the main thread.
        view.findViewById<Button>(ViewIds.closeBtn).onClick {
            apManager?.disableHotspot()
            WifiUtils.restoreWifiState()
            val animation = AnimationUtils.loadAnimation(activity, R.anim.abc_grow_fade_in_from_bottom)
            view.findViewById<LinearLayout>(ViewIds.openWrapper).startAnimation(animation)
            showClosedState()
            Analytics.logEvent("hotspot close")
        }

        adapter = ApDevicesAdapter(activity)
        view.findViewById<NoScrollListView>(ViewIds.deviceListView).adapter = adapter
        // Copies the current client list, so the adapter gets its own list instance.
        val clients = ArrayList(ApCheckTask.getApClients())
        adapter!!.setItems(clients)
        view.findViewById<TextView>(ViewIds.deviceCount).text = getString(R.string.hotspot_connected_device, clients.size)
        // Makes the opened panel one screen tall.
        val params = view.findViewById<LinearLayout>(ViewIds.closeWrapper).layoutParams as LinearLayout.LayoutParams
        params.height = ScreenUtils.getScreenHeight(activity)
        view.findViewById<LinearLayout>(ViewIds.closeWrapper).layoutParams = params

        // Both state-change actions lead to updateState, and the client-connect action leads to
        // updateDeviceList.
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED")
        intentFilter.addAction("android.net.conn.TETHER_STATE_CHANGED")
        intentFilter.addAction("android.net.wifi.WIFI_AP_CLIENT_CONNECT_ACTION")
        AppUtils.registerLocalReceiver(wifiReceiver, intentFilter)
    }

    /**
     * Brings the panels into line with the real hotspot state each time the screen resumes;
     * hotspotScreenShown stays true until onStop.
     */
    override fun onResume() {
        super.onResume()
        updateState()
        AppStorage.hotspotScreenShown = true
    }

    override fun onStop() {
        super.onStop()
        AppStorage.hotspotScreenShown = false
    }

    /**
     * Reads the hotspot config off the main thread; an empty SSID or key falls back to the values
     * in Prefs. If the password is still empty, a random one is generated on the UI thread. The
     * result fills both the edit fields and the read-only labels.
     */
    fun fillWifiFields() {
        doAsync {
            val cfg = apManager?.hotspotConfig
            var ssid = cfg?.SSID
            var pwd = cfg?.preSharedKey
            // Fall back to the values saved last time
            if (TextUtils.isEmpty(ssid)) {
                ssid = Prefs.getHotspotName()
            }
            if (TextUtils.isEmpty(pwd)) {
                pwd = Prefs.getHotspotPassword()
            }
            (getActivity() ?: return@doAsync).runOnUiThread {
                // view is null once the fragment's view has been destroyed, so the update is
                // skipped.
                if (view == null) return@runOnUiThread
                // With no SSID from either source, the name field keeps what the layout gave it.
                if (!TextUtils.isEmpty(ssid)) {
                    view!!.findViewById<EditText>(ViewIds.nameEditText).setText(ssid)
                }
                if (TextUtils.isEmpty(pwd)) {
                    pwd = generateRandomPassword()
                }
                view!!.findViewById<EditText>(ViewIds.pwdEditText).setText(pwd)
                view!!.findViewById<TextView>(ViewIds.nameTextShow).text = view!!.findViewById<EditText>(ViewIds.nameEditText).text
                view!!.findViewById<TextView>(ViewIds.pwdTextShow).text = view!!.findViewById<EditText>(ViewIds.pwdEditText).text
            }
        }
    }

    /**
     * Shows the form, hides the opened panel, stops both waves and returns the labels to
     * single-line mode.
     */
    fun showClosedState() {
        clearWaveAnimation()
        view!!.findViewById<LinearLayout>(ViewIds.closeWrapper).visibility = View.GONE
        view!!.findViewById<LinearLayout>(ViewIds.openWrapper).visibility = View.VISIBLE
        view!!.findViewById<TextView>(ViewIds.nameTextShow).setSingleLine(true)
        view!!.findViewById<TextView>(ViewIds.pwdTextShow).setSingleLine(true)

    }

    /**
     * Records the open time, hides the keyboard and copies the field values into multi-line
     * labels; with protection off, the password label is cleared.
     */
    fun showOpenedState() {
        lastOpenTime = System.currentTimeMillis()
        ScreenUtils.hideKeyboard(activity, view?.findViewById<EditText>(ViewIds.nameEditText))
        startWaveAnimation()
        view!!.findViewById<LinearLayout>(ViewIds.closeWrapper).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(ViewIds.openWrapper).visibility = View.GONE
        view!!.findViewById<TextView>(ViewIds.nameTextShow).text = view!!.findViewById<EditText>(ViewIds.nameEditText).text
        view!!.findViewById<TextView>(ViewIds.pwdTextShow).text = view!!.findViewById<EditText>(ViewIds.pwdEditText).text
        view!!.findViewById<TextView>(ViewIds.nameTextShow).setSingleLine(false)
        view!!.findViewById<TextView>(ViewIds.pwdTextShow).setSingleLine(false)
        if (!view!!.findViewById<SwitchCompat>(ViewIds.passwordSwitch).isChecked) {
            view!!.findViewById<TextView>(ViewIds.pwdTextShow).text = ""
        }
    }

    /**
     * Removes the receiver registered in onViewCreated, so no broadcast reaches updateDeviceList
     * or updateState after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        AppUtils.unregisterLocalReceiver(wifiReceiver)
    }

    /**
     * The first wave starts at once; the second view is shown and animated after a one-second
     * sleep on a background thread.
     */
    fun startWaveAnimation() {
        val animation = AnimationUtils.loadAnimation(activity, R.anim.wave)
        view!!.findViewById<ImageView>(ViewIds.waveView).startAnimation(animation)
        // The second wave starts one second after the first
        doAsync {
            Thread.sleep(1000)
            // A screen left within that second is not touched.
            (getActivity() ?: return@doAsync).runOnUiThread {
                if (view == null) return@runOnUiThread
                val animation = AnimationUtils.loadAnimation(activity, R.anim.wave)
                view!!.findViewById<ImageView>(ViewIds.waveView1).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(ViewIds.waveView1).startAnimation(animation)
            }
        }
    }

    fun clearWaveAnimation() {
        view!!.findViewById<ImageView>(ViewIds.waveView).clearAnimation()
        view!!.findViewById<ImageView>(ViewIds.waveView1).clearAnimation()
    }

    /**
     * Combines a SecureRandom number from 0 to 999999 passed through padNumber with width 6 and
     * two random letters lowercased; for example, 4213 and "Qb" give padNumber(4213, 6) followed
     * by "qb".
     */
    fun generateRandomPassword(): String? {
        val random = SecureRandom()
        val num = random.nextInt(1000000)
        val alpha = RandomStringUtils.random(2, 0, 0, true, false, null, random).toLowerCase()
        return ZeroPadUtils.padNumber(num, 6) + alpha
    }

    fun onHotspotOpened() {
        showOpenedState()
    }

    fun onHotspotClosed() {
        showClosedState()
    }

    /**
     * State 3 shows the opened panel. State 1 shows the closed panel only after more than 5000 ms
     * since the last open: opened at t=10000, state 1 at t=13000 is ignored, and at t=16000 it
     * closes. Any other value, including null before apManager exists, changes nothing.
     */
    fun updateState() {
        when (apManager?.hotspotState) {
            3 -> onHotspotOpened()
            1 -> if (System.currentTimeMillis() - lastOpenTime > 5000) {
                onHotspotClosed()
            }
        }
    }

    /**
     * Replaces the adapter's items and the count text; both need adapter and view, which exist
     * from onViewCreated until the receiver is removed.
     */
    fun updateDeviceList(devices: ArrayList<APDevice>) {
        adapter!!.setItems(devices)
        view!!.findViewById<TextView>(ViewIds.deviceCount).text = getString(R.string.hotspot_connected_device, devices.size)
    }

    /**
     * Brings MainActivity forward with REORDER_TO_FRONT and always returns false.
     */
    override fun isBackConsumed(): Boolean {
        val intent = Intent(activity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        return false
    }

    override fun getScreenName(): String {
        return "HotspotFragment"
    }


}
