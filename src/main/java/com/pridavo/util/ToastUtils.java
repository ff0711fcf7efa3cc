package com.pridavo.util;

import android.widget.Toast;

import com.pridavo.app.App;

/**
 * Short toasts on the application context; call from the main thread.
 */
public class ToastUtils {

    public static void showToast(int resId) {
        Toast.makeText(App.getApplication(), resId, Toast.LENGTH_SHORT).show();
    }
}
