/*
 * Chooses the first screen. If the splash was already shown under today's date key, it opens
 * MainActivity at once. Otherwise it shows the splash, marks it as shown and, 1.5 s later, opens
 * either MainActivity or the guide, depending on whether the guide was seen. The delayed step
 * waits while no activity is in the foreground.
 */
package com.pridavo.light.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pridavo.light.R;
import com.pridavo.light.fragment.GuideFragment;
import com.pridavo.light.utils.Prefs;
import com.pridavo.util.DateUtils;

public class SplashActivity extends BaseActivity {

    private ValueAnimator animator;
    private String[] titleFrames = new String[]{"W", "Wi", "WiF", "WiFi", "WiFi ", "WiFi M", "WiFi Ma", "WiFi Mas", "WiFi Mast", "WiFi Maste", "WiFi Master"};
    private boolean backPressed = false;
    /**
     * The key embeds DateUtils.formatDate of the current time, so the splash shows once for each
     * distinct formatted date value.
     */
    private String splashKey = "SPLASH_SHOWED" + DateUtils.formatDate(System.currentTimeMillis());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideToolbars();
        if (Prefs.getBoolean(splashKey, false)) {
            openMainActivity();
        } else {
            findViewById(R.id.activity_splash_container).setVisibility(View.VISIBLE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the app has gone to the background, the runnable looks again in 1.5 s, so
                    // the splash moves on once the app is back.
                    if (isFinishing())
                        return;
                    if (!BaseActivity.isForeground()) {
                        postDelayed(this, 1500);
                        return;
                    }
                    if (Prefs.getBoolean("guide_showed", false)) {
                        openMainActivity();
                    } else {
                        // Without the guide_showed flag, the guide opens in CommonFragmentActivity
                        // and this splash closes.
                        startActivity(CommonFragmentActivity.newIntent(SplashActivity.this, "", GuideFragment.class, null, true));
                        finish();
                    }
                }
            }, 1500);

            // The flag is saved right away, before the delayed step fires, so leaving during the
            // splash still skips it on the next launch with the same key.
            Prefs.putBoolean(splashKey, true);
        }


    }


    @Override
    protected void onStop() {
        super.onStop();
        if (animator != null)
            animator.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backPressed = true;
    }

    @Override
    public String getPageName() {
        return "";
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

}
