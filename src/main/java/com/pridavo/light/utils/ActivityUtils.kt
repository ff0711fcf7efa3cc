/*
 * Checks whether the GPS provider is on. If it is off, shows a dialog whose positive button opens
 * the system location settings.
 */
package com.pridavo.light.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import com.afollestad.materialdialogs.MaterialDialog
import com.pridavo.light.R

object ActivityUtils {
    // On API 23+ offers to open the location settings when GPS is off
    @JvmStatic
    fun promptEnableGps(activity: Activity) {
        // Below API 23 the method returns without checking GPS or showing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val builder = MaterialDialog.Builder(activity)
                    .title(R.string.gps_need_title)
                    .content(R.string.gps_need_msg)
                    .positiveText(R.string.gps_to_set)
                    .backgroundColorRes(R.color.white)
                    .negativeText(R.string.continue_use)
            // Only the positive button has a handler here; the negative button is given text but
            // no callback.
            builder.onPositive { materialDialog, _ ->
                materialDialog!!.dismiss()
                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            builder.build().show()
        }
    }
}
