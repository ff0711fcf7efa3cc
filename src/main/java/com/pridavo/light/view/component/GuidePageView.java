/*
 * One page of a guide. The layout is inflated on construction, and setContent fills the icon,
 * title and intro. It also wires the start button to open the main screen and close the hosting
 * screen.
 */
package com.pridavo.light.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridavo.light.R;
import com.pridavo.light.activities.MainActivity;
import com.pridavo.widgets.CircleImageView;

public class GuidePageView extends FrameLayout {

    private Context context;

    public GuidePageView(Context context) {
        this(context, null);

    }

    public GuidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept because the start button later casts it to Activity, so this view must be created
        // with an Activity context.
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_guide_page, this);
    }

    public void setContent(int titleRes, int iconRes, int introRes, int bgColor) {
        CircleImageView icon = (CircleImageView) findViewById(R.id.icon);
        TextView title = (TextView) findViewById(R.id.title);
        TextView intro = (TextView) findViewById(R.id.intro);
        View startButton = findViewById(R.id.startBtn);
        icon.setBgColor(bgColor);
        icon.setImageResource(iconRes);
        title.setText(titleRes);
        // Read through getText so any styled markup in the intro string survives.
        intro.setText(context.getText(introRes));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing right after starting the main screen removes the guide from the back
                // stack.
                context.startActivity(new Intent(context, MainActivity.class));
                ((Activity) context).finish();
            }
        });
    }
}
