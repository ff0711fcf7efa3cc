/*
 * Records a speed at a fixed interval and draws the history as vertical white bars 10 px apart.
 * setSpeed stores the latest speed and raises the maximum that scales bar heights. start posts a
 * sampler that reschedules itself, and stop cancels it after padding the history to the count the
 * elapsed time implies. onSizeChanged sets the sampling interval from the width, so it must run
 * before start or stop.
 */
package com.pridavo.light.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SpeedCurveView extends View {
    private List<Float> samples = new ArrayList<>();
    private SampleRunnable sampler = new SampleRunnable();
    private float maxSpeed;
    private float xStep = 10;
    private float currentSpeed;
    private Path curvePath;
    private Paint p;
    private int sampleIntervalMs;
    private int viewWidth;
    private int bottomMargin = 20;
    private int viewHeight;
    private float strokeBase = 8;
    private long startTime = 0;

    public SpeedCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        curvePath = new Path();
        p = new Paint();
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeBase / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A sample equal to maxSpeed gives y = bottomMargin, so the top 20 px stay free. Before
        // any speed is set, every bar has the least height.
        float hStep = maxSpeed == 0 ? 0 : (viewHeight - bottomMargin) / maxSpeed;
        for (int i = 0; i < samples.size(); i++) {
            float y;
            y = viewHeight - samples.get(i) * hStep;
            // Clamping keeps every bar at least 5 px tall.
            if (y >= viewHeight - 5) {
                y = viewHeight - 5;
            }
            canvas.drawLine(i * xStep, viewHeight, i * xStep, y, p);
        }
        canvas.drawPath(curvePath, p);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Sized so the width, plus five slots, fills in about 8 s: 1000 px gives 8000 / (100 + 5)
        // = 76 ms.
        sampleIntervalMs = (int) (8 * 1000.0f / (w / xStep + 5));
    }

    int tickCount = 0;

    public void start() {
        startTime = System.currentTimeMillis();
        removeCallbacks(sampler);
        post(sampler);
    }

    public void stop() {
        long current = System.currentTimeMillis();
        // This is the number of samples the sampler should have added by now: 800 ms at 76 ms each
        // gives 10, and each missing one is added 5 above the last.
        int needPointsCount = (int) ((current - startTime) / sampleIntervalMs);
        if (samples.size() < needPointsCount) {
            int c = needPointsCount - samples.size();
            for (int i = 0; i < c; i++) {
                currentSpeed += 5;
                samples.add(currentSpeed);
            }
        }
        invalidate();
        removeCallbacks(sampler);

    }

    public void setSpeed(float speed) {
        currentSpeed = speed;
        // maxSpeed only grows, so a new peak shrinks hStep and rescales earlier bars on the next
        // draw.
        if (currentSpeed > maxSpeed) {
            maxSpeed = currentSpeed;
        }
    }

    private class SampleRunnable implements Runnable {

        @Override
        public void run() {
            tickCount++;
            // Rescheduling first keeps sampling going until start or stop removes the pending
            // post.
            postDelayed(this, sampleIntervalMs);
            // A zero speed is stored back as 10, so its bar is visible.
            currentSpeed = currentSpeed == 0 ? 10 : currentSpeed;
            samples.add(currentSpeed);
            invalidate();
        }
    }

}
