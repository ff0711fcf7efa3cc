/*
 * Collects the credentials needed to join a network. An identity field appears only for security
 * type 8, and the keyboard is raised. After every text edit, a listener is told whether the input
 * meets that type's length rule. In owner mode a checkbox must also be ticked for the input to
 * count as valid. getWifi then copies the entered text into the network object.
 */
package com.pridavo.light.view.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pridavo.light.R;
import com.pridavo.light.model.Wifi;

public class WifiInputView extends FrameLayout implements TextWatcher {

    /**
     * Receives the result each time validity is recomputed, not only when it changes.
     */
    public interface InputChangeListener {
        void onInputValidChanged(boolean valid);
    }

    /**
     * Must be set before the user types or ticks the owner box, because both paths call it without
     * a null check.
     */
    private InputChangeListener inputChangeListener;
    private Wifi wifi;
    private EditText identityInput;
    private EditText passwordInput;
    private boolean ownerMode;
    private CheckBox ownerCheck;

    public WifiInputView(Context context, final Wifi wifi, boolean ownerMode) {
        super(context);
        this.wifi = wifi;
        this.ownerMode = ownerMode;
        LayoutInflater.from(context).inflate(R.layout.dialog_wifi_input_info, this);
        identityInput = (EditText) findViewById(R.id.identity_input);
        passwordInput = (EditText) findViewById(R.id.password_input);
        // security type 8 needs an identity as well as a password
        if (wifi.capabilities == 8) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // When the identity field is shown, the keyboard is raised for it rather than for the
            // password.
            imm.showSoftInput(identityInput, InputMethodManager.SHOW_FORCED);
            findViewById(R.id.identity_wrapper).setVisibility(VISIBLE);
        } else {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(passwordInput, InputMethodManager.SHOW_FORCED);
        }
        CheckBox checkBox = (CheckBox) findViewById(R.id.show_password_check);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    // Unchecked masks the password; checked shows it in plain text.
                    passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    passwordInput.setTransformationMethod(null);
                }
                // Swapping the transformation can move the cursor, so it is put back at the end of
                // the text.
                passwordInput.setSelection(passwordInput.length());
            }
        });

        if (ownerMode) {
            ownerCheck = (CheckBox) findViewById(R.id.wifi_owner);
            ownerCheck.setVisibility(VISIBLE);
            ownerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Counts as valid only when the box is ticked and the fields pass, matching
                    // afterTextChanged.
                    inputChangeListener.onInputValidChanged(isChecked && isInputValid());
                }
            });
        }
        // Both fields share this watcher, so an edit in either one re-runs the check.
        identityInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (ownerMode) {
            inputChangeListener.onInputValidChanged(ownerCheck.isChecked() && isInputValid());
        } else {
            inputChangeListener.onInputValidChanged(isInputValid());
        }
    }

    private boolean isInputValid() {
        Editable identity = identityInput.getText();
        Editable password = passwordInput.getText();
        switch (wifi.capabilities) {
            case 8:
                // For example, identity "a" with a seven-character password gives false, while an
                // eight-character password gives true.
                return !TextUtils.isEmpty(identity) && password != null && password.length() >= 8;
            case 6:
                // Type 6 needs at least 8 characters; every other type accepts any non-empty
                // password.
                return password != null && password.length() >= 8;
            default:
                return password != null && password.length() > 0;
        }
    }

    public void setInputChangeListener(InputChangeListener inputChangeListener) {
        this.inputChangeListener = inputChangeListener;
    }

    public Wifi getWifi() {
        // Writes into the same object passed to the constructor, so the caller's instance is
        // changed.
        wifi.password = passwordInput.getText().toString();
        if (wifi.capabilities == 8)
            wifi.identify = identityInput.getText().toString();
        return wifi;
    }
}
