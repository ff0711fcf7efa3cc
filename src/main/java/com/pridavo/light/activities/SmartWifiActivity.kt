/*
 * Lets the user set a nightly sleep-to-wake window and two on/off options, and keeps all of them
 * in the default shared preferences. onCreate loads the switch states and wires the taps so that
 * any toggle is written back at once. Then applySleepSchedule reads the saved times, shows them
 * and schedules one daily alarm for each end of the window. Tapping the time row runs two dialogs
 * in order: the sleep picker only updates the in-memory sleep fields, and the wake picker then
 * writes all four values and reschedules. The picker's tag is what tells saveTimeFromPicker which
 * pair a picker edits.
 */
package com.pridavo.light.activities

import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import com.afollestad.materialdialogs.MaterialDialog
import com.pridavo.light.R
import com.pridavo.light.fragment.SmartSleepFragment
import com.pridavo.light.tools.StarAlarmManager
import com.pridavo.util.DateUtils
import org.jetbrains.anko.onCheckedChange
import org.jetbrains.anko.onClick

class SmartWifiActivity : BaseActivity() {

    /**
     * In-memory copy of the window. The defaults of 23:00 and 7:00 match the fallbacks used
     * wherever the preference keys are missing.
     */
    private var sleepHour: Int = 23
    private var sleepMinute: Int = 0
    private var wakeHour: Int = 7
    private var wakeMinute: Int = 0

    /**
     * Set in onCreate before any method reads it. Every later access uses !! and so relies on that
     * order.
     */
    private var preferences: SharedPreferences? = null

    private val wifiSwitchCompat: SwitchCompat get() = findViewById(R.id.wifiSwitchCompat)
    private val mobileSwitchCompat: SwitchCompat get() = findViewById(R.id.mobileSwitchCompat)
    private val wifiSwitchWrapper: View get() = findViewById(R.id.wifiSwitchWrapper)
    private val mobileSwitchWrapper: View get() = findViewById(R.id.mobileSwitchWrapper)
    private val timeWrapper: View get() = findViewById(R.id.timeWrapper)
    private val time: TextView get() = findViewById(R.id.time)

    override fun getPageName(): String {
        return "SmartWifiActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_wifi)
        title = ""
        enableHomeAsUp()
        hideToolbarShadow()
        supportFragmentManager.beginTransaction()
                .replace(R.id.frag_container, SmartSleepFragment())
                .commit()
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        wifiSwitchCompat.setChecked(preferences!!.getBoolean(getString(R.string.key_smart_sleep_wifi), false))
        mobileSwitchCompat.setChecked(preferences!!.getBoolean(getString(R.string.key_smart_sleep_mobile), false))
        // Tapping the wrapper flips the switch, which fires the onCheckedChange listener below, so
        // both paths store the new state.
        wifiSwitchWrapper.onClick {
            wifiSwitchCompat.setChecked(wifiSwitchCompat.isChecked.not())
        }
        mobileSwitchWrapper.onClick {
            mobileSwitchCompat.setChecked(mobileSwitchCompat.isChecked.not())
        }
        wifiSwitchCompat.onCheckedChange { compoundButton, isChecked ->
            preferences!!.edit().putBoolean(getString(R.string.key_smart_sleep_wifi), isChecked).apply()
        }

        mobileSwitchCompat.onCheckedChange { compoundButton, isChecked ->
            preferences!!.edit().putBoolean(getString(R.string.key_smart_sleep_mobile), isChecked).apply()
        }
        timeWrapper.onClick {
            showSleepTimeDialog()
        }
        // Called last, so preferences is already set. It also schedules the alarms each time the
        // activity is created.
        applySleepSchedule()
    }

    // Shows the saved sleep and wake times and schedules both alarms with them
    fun applySleepSchedule() {
        sleepHour = preferences!!.getInt(getString(R.string.key_smart_sleep_hour), 23)
        sleepMinute = preferences!!.getInt(getString(R.string.key_smart_sleep_minute), 0)
        wakeHour = preferences!!.getInt(getString(R.string.key_smart_wake_hour), 7)
        wakeMinute = preferences!!.getInt(getString(R.string.key_smart_wake_minute), 0)
        time.text = DateUtils.formatTime(sleepHour, sleepMinute) + " - " + DateUtils.formatTime(wakeHour, wakeMinute)
        StarAlarmManager.scheduleDaily(sleepHour, sleepMinute, 103)
        StarAlarmManager.scheduleDaily(wakeHour, wakeMinute, 104)
    }

    // Asks for the sleep time first, then continues with the wake time
    fun showSleepTimeDialog() {
        val builder = MaterialDialog.Builder(this)
                .title(R.string.smart_sleep_title)
                .customView(createTimePickerView(true), false)
                .positiveText(R.string.next_step)
                .backgroundColorRes(R.color.white)
        // Only moves on to the wake dialog. The chosen sleep time has already reached sleepHour
        // and sleepMinute through the picker's change listener, or stays as loaded if it was left
        // unchanged.
        builder.onPositive { dialog, _ ->
            dialog!!.dismiss()
            showWakeTimeDialog()
        }
        builder.build().show()
    }


    fun showWakeTimeDialog() {
        val view = createTimePickerView(false)
        val builder = MaterialDialog.Builder(this)
                .title(R.string.smart_wake_title)
                .customView(view, false)
                .positiveText(R.string.finish)
                .backgroundColorRes(R.color.white)
        builder.onPositive { dialog, _ ->
            dialog!!.dismiss()
            // Reads the wake picker on confirm, which saves all four values and reschedules even
            // when the user left the time unchanged.
            saveTimeFromPicker(view.findViewById<TimePicker>(R.id.timePicker))
        }
        builder.build().show()
    }

    fun createTimePickerView(isSleepTime: Boolean): View {
        val view = layoutInflater.inflate(R.layout.view_smart_wifi_time_picker, null)
        val timePicker = view.findViewById<TimePicker>(R.id.timePicker)
        timePicker.setIs24HourView(true)
        // Pickers start from the saved values, not the in-memory fields, and use the same
        // defaults.
        if (isSleepTime) {
            val sleepHour = preferences!!.getInt(getString(R.string.key_smart_sleep_hour), 23)
            val sleepMinute = preferences!!.getInt(getString(R.string.key_smart_sleep_minute), 0)
            timePicker.setCurrentHour(sleepHour)
            timePicker.setCurrentMinute(sleepMinute)
        } else {
            val wakeHour = preferences!!.getInt(getString(R.string.key_smart_wake_hour), 7)
            val wakeMinute = preferences!!.getInt(getString(R.string.key_smart_wake_minute), 0)
            timePicker.setCurrentHour(wakeHour)
            timePicker.setCurrentMinute(wakeMinute)
        }
        // The tag tells whether this picker edits the sleep time (true) or the wake time (false)
        timePicker.tag = isSleepTime
        // Every change is saved at once. For a sleep picker this only updates memory; for a wake
        // picker it also persists the values and reschedules.
        timePicker.setOnTimeChangedListener { picker, hourOfDay, minute -> saveTimeFromPicker(picker) }
        return view
    }

    fun saveTimeFromPicker(timePicker: TimePicker) {
        val hourOfDay = timePicker.currentHour
        val minute = timePicker.currentMinute
        // A picker without a Boolean tag would throw here; createTimePickerView always sets one.
        val isSleepTime = timePicker.tag as Boolean
        if (isSleepTime) {
            sleepHour = hourOfDay
            sleepMinute = minute
        } else {
            wakeHour = hourOfDay
            wakeMinute = minute
            // The sleep pair is stored together with the wake pair. For example, picking 22:30 and
            // then 6:45 writes 22, 30, 6 and 45 to the four keys.
            preferences!!.edit().apply {
                putInt(getString(R.string.key_smart_sleep_hour), sleepHour)
                putInt(getString(R.string.key_smart_sleep_minute), sleepMinute)
                putInt(getString(R.string.key_smart_wake_hour), wakeHour)
                putInt(getString(R.string.key_smart_wake_minute), wakeMinute)
                apply()
            }
            // Re-reads the values just written, refreshes the label and reschedules both alarms.
            applySleepSchedule()
        }
    }

}
