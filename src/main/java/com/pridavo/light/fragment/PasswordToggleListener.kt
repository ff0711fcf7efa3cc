/*
 * Inverts the password switch each time its wrapper row is clicked, so the whole row works as the
 * toggle and fires the switch's change listener.
 */
package com.pridavo.light.fragment

import android.support.v7.widget.SwitchCompat
import android.view.View
import com.pridavo.light.ResourceIds.ViewIds

internal class PasswordToggleListener(private val view: View) : (View?) -> Unit {
    override fun invoke(it: View?) {
        view.findViewById<SwitchCompat>(ViewIds.passwordSwitch).isChecked = !view.findViewById<SwitchCompat>(ViewIds.passwordSwitch).isChecked
    }
}
