/*
 * Shows the password row while the switch is on and sets it to GONE when off, which also gives up
 * its layout space; the field's text is left untouched.
 */
package com.pridavo.light.fragment

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.pridavo.light.ResourceIds.ViewIds

internal class PasswordVisibilityListener(private val view: View) : (CompoundButton?, Boolean) -> Unit {
    override fun invoke(button: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            view.findViewById<LinearLayout>(ViewIds.passwordWrapper).visibility = View.VISIBLE
        } else {
            view.findViewById<LinearLayout>(ViewIds.passwordWrapper).visibility = View.GONE
        }
    }
}
