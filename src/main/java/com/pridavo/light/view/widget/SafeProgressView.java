/*
 * A horizontal bar that fills from the left to show progress, with a translucent colour that
 * pulses. setProgress caps the value at 100, animates the bar's right edge from the old percentage
 * to the new one, and stores the new value that the listeners read. A short alpha pulse plays
 * once. When progress is 100, the pulse stops at alpha 55 and the bar spans the whole width.
 */
package com.pridavo.light.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pridavo.light.R;
import com.pridavo.util.ScreenUtils;

public class SafeProgressView extends View {

    private ValueAnimator progressAnimator;
    private ValueAnimator pulseAnimator;
    private Paint fillPaint = new Paint();

    private Context context;
    private int progress = 0;

    private RectF progressBounds = new RectF();
    private int viewHeight;
    private int viewWidth;

    public SafeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        fillPaint.setColor(ScreenUtils.getColor(context, R.color.white_30));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    public void setProgress(int progress) {

        // Only the upper end is clamped.
        if (progress > 100) {
            progress = 100;
        }

        int oldProgress = this.progress;

        animateProgress(oldProgress, progress);

        this.progress = progress;

        startPulse();
    }

    /**
     * One animator is reused: a running one is cancelled and restarted with the new range. A quick
     * second call therefore animates from the last stored progress, not from the bar's current
     * edge.
     */
    private void animateProgress(int from, int to) {

        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofInt(from, to);
            progressAnimator.setDuration(300);
            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            progressAnimator.addUpdateListener(new ProgressAnimatorListener());
        } else {
            progressAnimator.setIntValues(from, to);
        }

        progressAnimator.start();
    }

    private void startPulse() {
        // The animator is created and started only on the first call. Later calls do nothing, so
        // the 40 to 55 pulse plays once.
        if (pulseAnimator == null) {
            pulseAnimator = ValueAnimator.ofInt(40, 55);
            pulseAnimator.setDuration(300);
            pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            pulseAnimator.addUpdateListener(new PulseAnimatorListener());
            pulseAnimator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(progressBounds, fillPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;

        progressBounds.left = 0;
        progressBounds.top = 0;
        // right is left to the progress listener, so the bar has zero width until a progress
        // animation runs.
        progressBounds.bottom = h;
    }

    private class PulseAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            int value = (int) animator.getAnimatedValue();
            fillPaint.setAlpha(value);

            if (progress == 100) {
                fillPaint.setAlpha(55);
                pulseAnimator.cancel();
            }
            invalidate();
        }
    }

    private class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            int value = (int) animator.getAnimatedValue();

            if (progress == 100) {
                progressBounds.right = viewWidth;
            } else {
                // Maps the percentage onto the width, so 30 on a 400 px view gives 120 px. While
                // the stored progress is 100, every frame draws the full width.
                progressBounds.right = (int) (value * viewWidth / 100F);
            }

            invalidate();
        }
    }
}
