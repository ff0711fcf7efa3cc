/*
 * Runs a step-by-step Wi-Fi safety check and animates its result. onViewCreated starts one
 * background task that runs five checks in a fixed order: network security, internet access,
 * password, ARP through ArpDetector, and DNS. It pauses between checks and posts each result to
 * the UI thread, where SafetyCheckAdapter records it and the progress view is updated. An unsafe
 * result fades the header colour through animateColor, orange for the first three checks and the
 * danger colour for the last two, and may replace the result text. After the last check a flip
 * animation runs and the progress area gives way to the result text.
 */
package com.pridavo.light.fragment

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.pridavo.light.R
import com.pridavo.light.scan.WifiStore
import com.pridavo.light.scan.WifiUtils
import com.pridavo.light.tools.ArpDetector
import com.pridavo.light.utils.Analytics
import com.pridavo.light.view.adapter.SafetyCheckAdapter
import com.pridavo.light.view.animation.FlipAnimationHelper
import com.pridavo.light.view.widget.SafeProgressView
import com.pridavo.util.Logger
import com.pridavo.util.NetworkUtils
import org.jetbrains.anko.async
import org.jetbrains.anko.runOnUiThread
import java.util.concurrent.TimeUnit

class SafeTestFragment : BaseFragment() {

    private var adapter: SafetyCheckAdapter? = null
    private var dangerColor = 0
    private var orangeColor = 0
    /**
     * Colour last set by the animator; each new animation starts from it, so consecutive colour
     * changes continue from wherever the previous one stopped.
     */
    private var currentColor = 0
    private var colorAnimator: ValueAnimator? = null
    /**
     * Extension getters that look a child up by id on every access, so each use works on whichever
     * View it is called on.
     */
    private val View.safeToolbar: Toolbar get() = findViewById(R.id.safeToolbar)
    private val View.listView: ListView get() = findViewById(R.id.listView)
    private val View.ssidView: TextView get() = findViewById(R.id.ssidView)
    private val View.progressView: SafeProgressView get() = findViewById(R.id.progressView)
    private val View.progressWrapper: View get() = findViewById(R.id.progressWrapper)
    private val View.resultTextView: TextView get() = findViewById(R.id.resultTextView)
    private val View.testState1: ImageView get() = findViewById(R.id.testState1)
    private val View.testState2: ImageView get() = findViewById(R.id.testState2)
    private val View.dangerColorView: View get() = findViewById(R.id.dangerColorView)

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.frag_safe_test, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity.hideToolbars()
        activity.setSupportActionBar(view!!.safeToolbar)
        activity.setTitle(R.string.active_security_detection)
        activity.enableHomeAsUp()
        adapter = SafetyCheckAdapter(activity)
        view.listView.adapter = adapter

        currentColor = activity.resources.getColor(R.color.primary)
        orangeColor = activity.resources.getColor(R.color.orange)
        dangerColor = activity.resources.getColor(R.color.danger)
        val wifi = WifiStore.getCurrentWifi()
        view.ssidView.setText(wifi.ssid)
        async {
            (getActivity() ?: return@async).runOnUiThread {
                adapter!!.startCheck()
                // Fixed starting value before any result; later steps take adapter.progress
                // instead.
                view.progressView.setProgress(10)
            }
            Thread.sleep(1000)
            val networkSecure = WifiUtils.isNetworkSecure()
            (getActivity() ?: return@async).runOnUiThread {
                adapter!!.recordResult(networkSecure)
                view.progressView.setProgress(adapter!!.progress)
                if (!networkSecure) {
                    animateColor(orangeColor)
                }
            }
            Thread.sleep(500)
            val internetSecure = hasInternetAccess()
            (getActivity() ?: return@async).runOnUiThread {
                adapter!!.recordResult(internetSecure)
                view.progressView.setProgress(adapter!!.progress)
                if (!internetSecure) {
                    animateColor(orangeColor)
                    // Each failing check that sets a message replaces the previous one, so the
                    // last such failure decides the text; a network-security failure changes only
                    // the colour.
                    view.resultTextView.setText(R.string.security_check_result_no_internet_access)
                }
            }
            Thread.sleep(1000)
            // Capability values 0 and 2 count as having no password; any other value passes.
            val passwordSecure = wifi.capabilities != 2 && wifi.capabilities != 0
            (getActivity() ?: return@async).runOnUiThread {
                adapter!!.recordResult(passwordSecure)
                view.progressView.setProgress(adapter!!.progress)
                if (!passwordSecure) {
                    animateColor(orangeColor)
                    view.resultTextView.setText(R.string.security_check_result_no_password)
                }
            }
            Thread.sleep(1000)
            val wifiSecure = isWifiSecure()
            (getActivity() ?: return@async).runOnUiThread {
                adapter!!.recordResult(wifiSecure)
                view.progressView.setProgress(adapter!!.progress)
                if (!wifiSecure) {
                    animateColor(dangerColor)
                    view.testState2.setImageResource(R.drawable.detection_fail)
                    view.resultTextView.setText(R.string.security_check_result_dangerous)
                    Analytics.logEvent("safe_has_ARP")
                }
            }
            Thread.sleep(1000)
            val dnsSecure = isDnsSecure()
            (getActivity() ?: return@async).runOnUiThread {
                adapter!!.recordResult(dnsSecure)
                // finishCheck follows the fifth recordResult, and progress is set to 100 whatever
                // the adapter reports.
                adapter!!.finishCheck()
                view.progressView.setProgress(100)
                if (!dnsSecure) {
                    animateColor(dangerColor)
                    view.testState2.setImageResource(R.drawable.detection_fail)
                    view.resultTextView.setText(R.string.security_check_result_dangerous)
                    Analytics.logEvent("safe_has_DNS")
                }
                val fl = view.testState1.parent as FrameLayout
                FlipAnimationHelper.startFlip(500, 1, fl)
            }
            // Short pause after starting the 500 ms flip before the progress area is hidden.
            Thread.sleep(200)
            (getActivity() ?: return@async).runOnUiThread {
                view.progressWrapper.setVisibility(View.GONE)
                view.resultTextView.setVisibility(View.VISIBLE)
                view.resultTextView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in_medium))
            }
        }
    }

    fun animateColor(targetColor: Int) {
        // A running animation is cancelled and then restarted below from the colour reached so
        // far; the animator is built only on the first call and reused afterwards.
        if (colorAnimator is ValueAnimator && colorAnimator!!.isRunning) {
            colorAnimator!!.cancel()
        } else if (colorAnimator == null) {
            colorAnimator = ValueAnimator.ofInt(currentColor, targetColor)
            colorAnimator!!.setDuration(600)
            // ArgbEvaluator blends each colour channel separately; plain int interpolation of
            // packed ARGB values would pass through unrelated colours.
            colorAnimator!!.setEvaluator(ArgbEvaluator())
            colorAnimator!!.addUpdateListener {
                animator ->
                currentColor = animator.getAnimatedValue() as Int
                if (view == null) return@addUpdateListener
                view!!.dangerColorView.setBackgroundColor(currentColor)
                view!!.testState1.setBackgroundColor(currentColor)
                view!!.testState2.setBackgroundColor(currentColor)
            }
        }
        colorAnimator!!.setIntValues(currentColor, targetColor)
        colorAnimator!!.start()
    }

    fun hasInternetAccess(): Boolean {
        return NetworkUtils.isInternetAvailable()
    }

    fun isWifiSecure(): Boolean {
        // The result of setWifi is inverted: true from ArpDetector for the current network marks
        // it as not secure.
        return !ArpDetector().setWifi(WifiStore.getCurrentWifi())
    }

    // A successful response from this host counts as unsafe.
    fun isDnsSecure(): Boolean {
        // Any exception, such as a failed lookup or the 4-second connect timeout, is logged and
        // the check passes; a non-success response passes too.
        try {
            val client = OkHttpClient()
            val request = Request.Builder()
                    .url("http://wosmf.lubcygdaolohaha.com").get().build()
            client.setConnectTimeout(4, TimeUnit.SECONDS)
            val response = client.newCall(request).execute()
            // Closing the body first is fine because isSuccessful reads only the status code.
            response.body().close()
            if (response.isSuccessful) {
                return false
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }

        return true
    }

    override fun getScreenName(): String {
        return "SafeTestFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops colour updates once the view is gone; the listener's null check covers callbacks
        // already in flight.
        colorAnimator?.cancel()
    }

}
