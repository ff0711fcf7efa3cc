/*
 * Runs a two-phase network test: a ping to pingHost, then a download measured for about eight
 * seconds, with progress drawn on dial and curve views. onViewCreated calls startPingTest, which
 * times the ping on a background thread, shows the result, waits, and then calls startDownloadTest
 * on the UI thread. startDownloadTest registers transferReceiver for the tester's broadcasts and
 * starts a DownloadSpeedTester. Each progress broadcast adds its block size to downloadedBytes and
 * calls onDownloadProgress, which recomputes the average speed since startTime. After 8000 ms it
 * stops the tester, shows the result or an error, and stores the speed on the saved Wifi row whose
 * bssid matches the current network.
 */
package com.pridavo.light.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.activeandroid.query.Select
import com.pridavo.light.R
import com.pridavo.light.ResourceIds.ViewIds
import com.pridavo.light.model.Wifi
import com.pridavo.light.scan.WifiStore
import com.pridavo.light.tools.DownloadSpeedTester
import com.pridavo.light.utils.Analytics
import com.pridavo.light.view.component.SpeedFinishView
import com.pridavo.light.view.widget.PingDialView
import com.pridavo.light.view.widget.SpeedCurveView
import com.pridavo.light.view.widget.SpeedDialView
import com.pridavo.util.AppUtils
import com.pridavo.util.Logger
import com.pridavo.util.NetworkUtils
import org.jetbrains.anko.async

class SpeedTestFragment : BaseFragment() {
    /**
     * A new tester is created for each download phase, and the field stays null during the ping
     * phase, so every call on it goes through ?.
     */
    private var speedMonitor: DownloadSpeedTester? = null
    /**
     * Running total of the block sizes from progress broadcasts, so the computed speed is an
     * average over the whole download, not an instantaneous rate.
     */
    private var downloadedBytes: Long = 0
    private var startTime: Long = 0
    /**
     * computeSpeed rewrites this on every call, and onDownloadProgress reads it to apply the 8000
     * ms cutoff.
     */
    private var elapsedTime: Long = 0
    private var pingOk = false
    /**
     * Counts error broadcasts from the tester; see transferReceiver.
     */
    private var doneCount = 0
    private var tag = "SpeedTestFragment"

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.frag_speed_test, container, false)
    }

    @SuppressLint("ResourceAsColor")
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears any warning color that showNetError may have set on the activity theme.
        activity.resetThemeColor()
        startPingTest()
    }

    /**
     * Shows the ping animation, then does the timing and both pauses on a background thread, so
     * the main thread is never blocked by the sleeps.
     */
    fun startPingTest() {
        view!!.findViewById<TextView>(ViewIds.currentAction).setText(R.string.ping)
        view!!.findViewById<TextView>(ViewIds.currentAction).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.alpha_fade))
        view!!.findViewById<PingDialView>(ViewIds.pingDialView).startTrackAnimation()

        async {
            val start = System.currentTimeMillis()
            // A return of 0 is treated below as a failed ping.
            val pingTime = NetworkUtils.getPingTime(pingHost, 1)
            val dif = System.currentTimeMillis() - start
            // Keeps the ping phase on screen for about two seconds when the ping is quick: for
            // example, a 300 ms ping sleeps 1700 ms more, while a ping of 1500 ms or longer adds
            // no wait.
            if (dif < 1500) {
                Thread.sleep(2000 - dif)
            }
            // A screen left during the ping phase is not touched, and its download never starts.
            (getActivity() ?: return@async).runOnUiThread {
                // The view may have been destroyed while the ping ran, so every UI step checks for
                // it first.
                if (view == null) return@runOnUiThread

                view!!.findViewById<TextView>(ViewIds.currentAction).clearAnimation()
                if (pingTime != 0) {
                    view!!.findViewById<TextView>(ViewIds.currentAction).setText("$pingTime MS")
                    view!!.findViewById<TextView>(ViewIds.pingSpeed).text = pingTime.toString() + "MS"
                    pingOk = true
                    view!!.findViewById<PingDialView>(ViewIds.pingDialView).startGlowAnimation(false)
                    Analytics.logEvent("ping success")
                } else {
                    view!!.findViewById<PingDialView>(ViewIds.pingDialView).startGlowAnimation(true)
                    view!!.findViewById<TextView>(ViewIds.currentAction).setTextColor(activity.getResources().getColor(R.color.text_warn))
                    view!!.findViewById<TextView>(ViewIds.currentAction).setText(R.string.speed_test_error)
                    view!!.findViewById<TextView>(ViewIds.pingSpeed).setText(R.string.speed_test_error)
                    view!!.findViewById<TextView>(ViewIds.pingSpeed).setTextColor(activity.getResources().getColor(R.color.text_warn))
                    Analytics.logEvent("ping fail")
                }
            }
            // Leaves the ping result visible for 1.5 s before the download phase replaces the
            // dial.
            Thread.sleep(1500)
            (getActivity() ?: return@async).runOnUiThread {
                if (view == null) return@runOnUiThread
                // Restores the white text that the failure branch turned to the warning color.
                view!!.findViewById<TextView>(ViewIds.currentAction).setTextColor(activity.getResources().getColor(R.color.white))
                startDownloadTest()
            }
        }
    }

    /**
     * The receiver is registered before the tester starts, so progress broadcasts sent right after
     * start reach it.
     */
    fun startDownloadTest() {
        val filter = IntentFilter()
        filter.addAction(DownloadSpeedTester.errorAction)
        filter.addAction(DownloadSpeedTester.progressAction)

        AppUtils.registerLocalReceiver(transferReceiver, filter)
        view!!.findViewById<PingDialView>(ViewIds.pingDialView).visibility = View.GONE
        view!!.findViewById<SpeedDialView>(ViewIds.speedDialView).visibility = View.VISIBLE
        view!!.findViewById<View>(ViewIds.downloadRangeWrapper).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.abc_fade_in))
        view!!.findViewById<View>(ViewIds.downloadRangeWrapper).visibility = View.VISIBLE
        view!!.findViewById<TextView>(ViewIds.currentAction).setText(R.string.download_cap_d)
        speedMonitor = DownloadSpeedTester()
        speedMonitor?.start()
        // startTime is taken just after the tester starts, and every later speed reading is
        // measured from it.
        startTime = System.currentTimeMillis()
        view!!.findViewById<SpeedCurveView>(ViewIds.speedCurve).start()
    }

    override fun getScreenName(): String {
        return tag
    }

    companion object {
        /**
         * The host the ping phase times; tests point it at this machine.
         */
        @JvmField
        var pingHost = "bing.com"
    }


    /**
     * Stops any running download and unregisters the receiver, so no broadcast reaches a fragment
     * whose view is gone.
     */
    override fun onDestroyView() {
        speedMonitor?.stop()
        AppUtils.unregisterLocalReceiver(transferReceiver)
        super.onDestroyView()
    }


    /**
     * The speed in KB/s that fills the dial to 100.
     */
    private var fullScaleSpeed = 2048

    /**
     * Returns the average speed in KB/s: for example, 2,097,152 bytes after 4000 ms gives 2097152
     * / 4 / 1024 = 512.
     */
    fun computeSpeed(): Float {
        elapsedTime = System.currentTimeMillis() - startTime
        val elapsedTimeSeconds = elapsedTime / 1000.0f
        val speed = downloadedBytes / elapsedTimeSeconds / 1024.0f
        return speed
    }

    @SuppressLint("SetTextI18n")
    fun onDownloadProgress() {
        // Every view update below runs on the UI thread, whatever thread delivered the broadcast.
        getActivity().runOnUiThread {
            val currentSpeed = computeSpeed()
            // Feeds the current KB/s figure, truncated to a whole number, back to the tester.
            speedMonitor?.adjustBlockSize(currentSpeed.toLong())
            view!!.findViewById<TextView>(ViewIds.currentAction).text = currentSpeed.toInt().toString() + "\nKB/S"
            view!!.findViewById<TextView>(ViewIds.currentAction).clearAnimation()
            view!!.findViewById<TextView>(ViewIds.currentAction).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.speed_text))
            // For example, 512 KB/s against the 2048 full scale sets the progress to 25.
            view!!.findViewById<SpeedDialView>(ViewIds.speedDialView).setProgress((currentSpeed / fullScaleSpeed * 100f).toInt())
            view!!.findViewById<SpeedCurveView>(ViewIds.speedCurve).setSpeed(currentSpeed)
            // The first progress broadcast at or after 8000 ms ends the test.
            if (elapsedTime >= 8000) {
                // receiver returns transferReceiver, so this stops further broadcasts from
                // reaching the fragment.
                AppUtils.unregisterLocalReceiver(receiver)
                speedMonitor?.stop()
                view!!.findViewById<SpeedCurveView>(ViewIds.speedCurve).stop()
                // An average below 1 KB/s counts as a failed download.
                if (currentSpeed < 1) {
                    view!!.findViewById<TextView>(ViewIds.downloadSpeed).setTextColor(activity.getResources().getColor(R.color.text_warn))
                    showNetError()
                    Analytics.logEvent("download fail")
                } else {
                    view!!.findViewById<TextView>(ViewIds.downloadSpeed).text = currentSpeed.toInt().toString() + "KB/S"
                    view!!.findViewById<SpeedFinishView>(ViewIds.speedFinishView).showSpeed(currentSpeed.toInt(), false)
                    hideDial()
                    Analytics.logEvent("download success:" + formatSize(currentSpeed.toInt()))
                    // store the measured speed on the saved entry of the current network
                    async {
                        try {
                            val wifiInfo = WifiStore.getCurrentWifi()
                            // When no saved row matches the current bssid, executeSingle returns
                            // null and nothing is stored.
                            val wifi = Select().from(Wifi::class.java).where("bssid=?", wifiInfo.bssid).executeSingle<Wifi>()

                            if (wifi != null) {
                                wifi.speed = currentSpeed.toLong()
                                // Stores the new speed with speedHasSync reset to 0.
                                wifi.speedHasSync = 0
                                wifi.save()
                            }
                        } catch (e: Exception) {
                            Logger.printStackTrace(e)
                        }
                    }
                }
            }
        }

    }

    /**
     * Fades the dial upward and hides it, leaving the SpeedFinishView result on screen.
     */
    fun hideDial() {
        view!!.findViewById<View>(ViewIds.dialWrapper).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out_to_top))
        view!!.findViewById<View>(ViewIds.dialWrapper).visibility = View.GONE
    }

    /**
     * Tints the activity theme with the warning color and shows the error view.
     */
    fun showNetError() {
        activity.setThemeColor(R.color.text_warn)
        view!!.findViewById<View>(ViewIds.netError).visibility = View.VISIBLE
    }

    val receiver: BroadcastReceiver
        get() = transferReceiver

    /**
     * Progress broadcasts add their block_size extra to downloadedBytes, or 0 when the extra is
     * absent, and then refresh the display.
     */
    private val transferReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null)
                return
            val action = intent.action
            if (DownloadSpeedTester.progressAction == action) {
                val progress = intent.getIntExtra("block_size", 0)
                downloadedBytes += progress
                onDownloadProgress()
            } else if (DownloadSpeedTester.errorAction == action) {
                doneCount++
                if (downloadedBytes == 0L && doneCount == 2) {
                    showNetError()
                }
            }
        }
    }

    /**
     * Buckets a KB/s value for the analytics event using strict thresholds: 2048 gives "> 1M",
     * 3000 gives "> 2M", and 10 or less gives "< 10KB".
     */
    fun formatSize(size: Int): String {
        if (size > 10240)
            return "> 10M"
        else if (size > 2048)
            return "> 2M"
        if (size > 1024)
            return "> 1M"
        else if (size > 512)
            return "> 512KB"
        if (size > 256)
            return "> 256KB"
        else if (size > 100)
            return "> 100KB"
        if (size > 10)
            return "> 10KB"
        else
            return "< 10KB"
    }

}
