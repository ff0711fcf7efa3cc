/*
 * Draws a half-circle gauge: a translucent track over the top half, and a blurred, glowing arc
 * from the left end whose length follows the progress value. setProgress remaps the input, then
 * animateProgress animates the sweep angle from the previous value over 400 ms. When progress
 * moves by 10 or more, it also starts an endless colour pulse between two neighbouring entries of
 * the progress_color array. The listeners write sweepAngle and the paint colour and then
 * invalidate, so onDraw only reads that state, and onMeasure keeps a 2:1 width-to-height shape.
 */
package com.pridavo.light.view.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.pridavo.util.Logger;
import com.pridavo.light.R;

public class SpeedDialView extends View {
    private ValueAnimator sweepAnimator;
    private ValueAnimator colorAnimator;
    private int progress;
    private Paint textPaint = new Paint();
    private Paint progressPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private int radius;
    private RectF arcBounds = new RectF();
    /**
     * These are static, so every instance shares the track colour and stroke width, and each
     * constructor overwrites them from resources.
     */
    private static int trackColor;
    private static int strokeWidth;
    private int sweepAngle = 5;
    private int centerX;
    private Context context;
    private int lastColorProgress = 0;
    private int[] colors;

    public SpeedDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        trackColor = context.getResources().getColor(R.color.white_30);
        colors = context.getResources().getIntArray(R.array.progress_color);
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.speed_progress_width);

        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Fits the largest 2:1 box inside the given size: 400x300 becomes 400x200, and 600x200
        // also becomes 400x200.
        int p = width * 1 / 2;
        if (p > height) {
            width = height * 2 / 1;
        } else {
            height = p;
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    protected void initPaints() {

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(20);
        textPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(Color.WHITE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth / 2);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // The copy is made before the blur filter is added, so the track keeps the same width and
        // round caps but has no glow.
        backgroundPaint = new Paint(progressPaint);
        backgroundPaint.setColor(trackColor);

        // An OUTER blur draws the 80 px glow only outside the stroke's shape.
        progressPaint.setMaskFilter(new BlurMaskFilter(80, BlurMaskFilter.Blur.OUTER));


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Angle 180 starts at the left end, and sweeping 180 degrees clockwise traces the upper
        // half. The progress arc uses the same start, so it grows over the track.
        canvas.drawArc(arcBounds, 180, 180, false, backgroundPaint);

        canvas.drawArc(arcBounds, 180, sweepAngle, false, progressPaint);

    }

    public void setProgress(int progress) {
        // values in [20, 60) are raised to 60
        if (progress >= 20 && progress < 60) {
            progress = 60;
        }
        progress = progress <= 100 ? progress : 100;
        // Values below 20 are tripled, so 0 to 19 map to 0 to 57 and stay under the 60 floor
        // above: 15 becomes 45. Negative input is tripled too, before the clamp below sets it to
        // 0.
        if (progress < 20) {
            progress *= 3;
        }
        progress = progress >= 0 ? progress : 0;
        animateProgress(this.progress, progress);
        this.progress = progress;
    }

    private void animateProgress(int lastProgress, int end) {
        if (sweepAnimator != null) sweepAnimator.cancel();
        sweepAnimator = ValueAnimator.ofInt(lastProgress, end);
        sweepAnimator.setDuration(400);
        sweepAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        sweepAnimator.addUpdateListener(new SweepUpdateListener());
        sweepAnimator.start();
        // Here progress is the field, which setProgress updates only after this call, so the
        // colour pair is picked from the previous target; for 45 it pulses between entries 4 and
        // 5.
        if (Math.abs(progress - lastColorProgress) >= 10) {
            lastColorProgress = progress;
            Logger.debug("ssss", "progress:" + progress + ",end:" + end);
            // The earlier pulse stops, so only one animator sets the colour.
            if (colorAnimator != null) colorAnimator.cancel();
            colorAnimator = ValueAnimator.ofInt(colors[progress / 10],
                    colors[progress / 10 + 1]);
            colorAnimator.setDuration(1000);
            colorAnimator.setInterpolator(new LinearInterpolator());
            colorAnimator.setEvaluator(new ArgbEvaluator());
            colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
            colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
            colorAnimator.addUpdateListener(new ColorUpdateListener());
            colorAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The colour pulse repeats forever, so it is cancelled here so that it stops with the
        // view.
        if (colorAnimator != null) colorAnimator.cancel();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = (w / 2) - 10;
        centerX = w / 2;

        // Insetting the arc by half the stroke width keeps the stroke inside the view's edges.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = w - strokeWidth / 2;
        arcBounds.bottom = arcBounds.right - strokeWidth / 2;

    }

    private class ColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {


        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            progressPaint.setColor((int) animation.getAnimatedValue());
            invalidate();
        }
    }

    private class SweepUpdateListener implements ValueAnimator.AnimatorUpdateListener {


        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int animationProgress = (int) animation.getAnimatedValue();
            // Maps 0 to 100 onto 0 to 180 degrees, rounding up: 45 gives 81.
            sweepAngle = (int) Math.ceil(180 * animationProgress / 100.0);
            invalidate();
        }
    }
}
