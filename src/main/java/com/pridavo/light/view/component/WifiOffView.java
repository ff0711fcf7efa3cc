/*
 * Shows a Wi-Fi-off panel with a button that turns off the hotspot and then turns Wi-Fi on. show
 * builds the panel fresh each time. hide tears it down, clearing the icon animation and any queued
 * wave task. A non-null contentView marks the panel as built.
 */
package com.pridavo.light.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pridavo.light.R;
import com.pridavo.light.scan.WifiUtils;
import com.pridavo.light.tools.WifiHotspot;

public class WifiOffView extends FrameLayout {

    private Context context;
    private ImageView iconView;
    /**
     * 主体内容
     */
    private View contentView;

    /**
     * 水波纹外层view
     */
    private View waveWrapper;

    /**
     * 内圈水波纹View
     */
    private View waveView1;

    /**
     * 外圈水波纹View
     */
    private View waveView2;

    public WifiOffView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void hide() {
        // Calling hide while already hidden does nothing.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (contentView != null) {
                removeCallbacks(waveRunnable);
                iconView.clearAnimation();
                // Clearing contentView makes any wave task that still runs do nothing.
                contentView = null;
            }
            removeAllViews();
        }
    }

    private void onWifiOpening() {
    }

    public void show() {
        // Earlier content is removed first, so repeated calls never stack panels.
        removeAllViews();
        setVisibility(VISIBLE);
        // Inflated without attaching so it can be kept as the content reference, then added by
        // hand.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_wifi_off, this, false);
        addView(contentView);
        iconView = (ImageView) findViewById(R.id.iconView);

        final Button openButton = (Button) findViewById(R.id.open_wifi);
        openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hotspot is disabled before Wi-Fi is opened.
                new WifiHotspot(context).disableHotspot();
                WifiUtils.openWifi();
                onWifiOpening();
                openButton.setText(R.string.opening);
            }
        });

        waveWrapper = findViewById(R.id.waveWrapper);
        waveView1 = findViewById(R.id.waveView1);
        waveView2 = findViewById(R.id.waveView2);
    }

    /**
     * Starts the outer wave animation only while the panel is built.
     */
    private Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            if (contentView != null) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.wave);
                waveView2.setVisibility(VISIBLE);
                waveView2.startAnimation(animation);
            }
        }
    };

}
