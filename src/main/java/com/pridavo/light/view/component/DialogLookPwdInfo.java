package com.pridavo.light.view.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridavo.light.R;
import com.pridavo.light.model.Wifi;
import com.pridavo.util.ToastUtils;

public class DialogLookPwdInfo extends LinearLayout {
    private TextView passwordText;
    private TextView cloudHint;

    public DialogLookPwdInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWifi(Wifi wifi) {
        // Children are looked up on the first call, after the layout has been inflated; the click
        // listener is also attached only once.
        if (passwordText == null) {
            passwordText = (TextView) findViewById(R.id.password);
            cloudHint = (TextView) findViewById(R.id.password_cloud_hint);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // copy the shown password to the clipboard
                    ((android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText(null, passwordText.getText().toString()));
                    ToastUtils.showToast(R.string.copied_to_clipboard);
                }
            });
        }
        // Shows the cloud password only when there is no local one and the cloud value is
        // non-empty, with the cloud hint; a local password keeps the copy hint.
        if (TextUtils.isEmpty(wifi.password) && !TextUtils.isEmpty(wifi.wnysPassword)) {
            passwordText.setText(wifi.wnysPassword);
            cloudHint.setText(R.string.password_cloud_hint);
        } else {
            passwordText.setText(wifi.password);
            cloudHint.setText(R.string.tap_to_copy);
        }
    }
}
