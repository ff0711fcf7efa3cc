/*
 * Shows the result of a speed measurement. Each call rebuilds the layout, then shows either a
 * warning or the average speed with a hint chosen by the value's band.
 */
package com.pridavo.light.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridavo.light.R;
import com.pridavo.util.Logger;

public class SpeedFinishView extends FrameLayout {


    private Context context;
    private TextView speedText;
    private TextView speedHint;

    public SpeedFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void showSpeed(int speed, boolean isError) {
        Logger.debug("SpeedFinishView", "speed:" + speed + ",isError:" + isError);
        // Re-inflating on every call resets the warning color and hidden hint left by an earlier
        // error.
        removeAllViews();
        setVisibility(VISIBLE);
        LayoutInflater.from(context).inflate(R.layout.view_speed_finish, this, true);
        speedText = (TextView) findViewById(R.id.speedText);
        speedHint = (TextView) findViewById(R.id.speedHint);
        if (isError) {
            showError();
        } else {
            speedText.setText(context.getResources().getString(R.string.speed_average, speed));
            // The bands include their boundaries as written: 10 or less counts as too low, 11 to
            // 256 gets the lowest hint, 257 to 1023 the middle one, and 1024 or more the highest.
            // For example, 300 falls in the middle band.
            if (speed <= 10) {
                // The average text set just above is replaced here by the warning.
                showError();
            } else if (speed <= 256) {
                speedHint.setText(R.string.speed_hint_256kb);
            } else if (speed > 256 && speed < 1024) {
                speedHint.setText(R.string.speed_hint_512kb);
            } else if (speed >= 1024) {
                speedHint.setText(R.string.speed_hint_1024kb);
            }
        }
    }

    private void showError() {
        // Marks the speed text as a warning and hides the hint line.
        speedText.setTextColor(context.getResources().getColor(R.color.text_warn));
        speedText.setText(R.string.speed_wifi_too_low);
        speedHint.setVisibility(GONE);
    }

}
