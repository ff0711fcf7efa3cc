/*
 * Masks or unmasks the password field when the checkbox changes: unchecked applies a
 * PasswordTransformationMethod and checked removes it, so checked means the password is readable.
 */
package com.pridavo.light.fragment

import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.pridavo.light.ResourceIds.ViewIds

internal class PasswordMaskListener(private val view: View) : (CompoundButton?, Boolean) -> Unit {
    override fun invoke(button: CompoundButton?, isChecked: Boolean) {
        if (!isChecked) {
            view.findViewById<EditText>(ViewIds.pwdEditText).transformationMethod = PasswordTransformationMethod()
        } else {
            view.findViewById<EditText>(ViewIds.pwdEditText).transformationMethod = null
        }
        // Puts the cursor after the last character once the transformation changes.
        view.findViewById<EditText>(ViewIds.pwdEditText).setSelection(view.findViewById<EditText>(ViewIds.pwdEditText).length())

    }
}
