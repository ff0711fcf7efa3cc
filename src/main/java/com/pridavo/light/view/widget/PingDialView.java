/*
 * A half-circle dial drawn as two arcs across the top of a 2:1 view: a thin faint track and a
 * thicker blurred glow over it. onSizeChanged sets the arc bounds. Two animators grow each arc's
 * sweep from 0 to 180 degrees and redraw on every frame. startGlowAnimation can tint the glow with
 * the warn colour and restarts any glow already running, while startTrackAnimation runs on its
 * own.
 */
package com.pridavo.light.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pridavo.light.R;

public class PingDialView extends View {

    private Context context;
    private int radius;
    private Paint glowPaint = new Paint();
    private Paint trackPaint = new Paint();
    private int accentColor, alertColor;
    /**
     * These colours and the stroke width are static, so each new instance rewrites them for all
     * instances.
     */
    private static int glowColor;
    private static int trackColor;
    private static int warnColor;
    private static int strokeWidth;
    private RectF arcBounds = new RectF();
    private int glowSweep = 0;
    private int trackSweep = 0;
    private ValueAnimator sweepAnimator;
    private int centerY;

    public PingDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        trackColor = context.getResources().getColor(R.color.white_30);
        glowColor = context.getResources().getColor(R.color.white);
        warnColor = context.getResources().getColor(R.color.text_warn);
        accentColor = context.getResources().getColor(R.color.second_color_light);
        alertColor = context.getResources().getColor(R.color.red_light);
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.dp1);

        initPaints();
    }

    // Keeps a 2:1 width-to-height ratio within the given bounds
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        int height;
        // If half the width exceeds the height, the height is the limit, so 600x200 gives 400x200.
        // Otherwise the width wins, so 600x400 gives 600x300. Both sides are then forced EXACTLY.
        if ((specWidth * 1 / 2) > specHeight) {
            height = specHeight;
            int width = height * 2 / 1;
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            return;
        }

        int width = specWidth;
        height = width * 1 / 2;

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    protected void initPaints() {
        glowPaint = new Paint();
        glowPaint.setColor(glowColor);
        glowPaint.setAntiAlias(true);
        glowPaint.setStrokeWidth(strokeWidth * 2);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);

        // The track copies the glow paint before the blur is added, so it stays sharp and has half
        // the glow's stroke width.
        trackPaint = new Paint(glowPaint);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth);

        glowPaint.setMaskFilter(new BlurMaskFilter(80, BlurMaskFilter.Blur.NORMAL));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both arcs start at 180 degrees (the left side) and sweep clockwise over the top. The
        // track is drawn first so the glow sits over it.
        canvas.drawArc(arcBounds, 180, trackSweep, false, trackPaint);
        canvas.drawArc(arcBounds, 180, glowSweep, false, glowPaint);
    }


    public void startTrackAnimation() {

        // This animator is not kept, so repeated calls each run their own.
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(600);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new TrackAnimatorListener());
        animator.start();
    }

    public void startGlowAnimation(boolean useWarnColor) {

        // A normal glow takes the glow colour back after a warn glow.
        if (useWarnColor) {
            glowPaint.setColor(warnColor);
        } else {
            glowPaint.setColor(glowColor);
        }

        // Cancelling the earlier glow keeps a single animator writing glowSweep.
        if (sweepAnimator != null) {
            sweepAnimator.cancel();
        }

        sweepAnimator = ValueAnimator.ofInt(0, 100);
        sweepAnimator.setDuration(400);
        sweepAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        sweepAnimator.addUpdateListener(new GlowAnimatorListener());
        sweepAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = ((w / 2)) - (10);
        centerY = w / 2;

        // The bounds are inset by twice the stroke width, and bottom is taken from right. With
        // w=400 and a stroke of 3, left and top are 6, right is 394 and bottom is 388. The centre
        // then sits near y=197, so the upper half-circle fits a view 200 px tall.
        arcBounds.left = strokeWidth * 2;
        arcBounds.top = strokeWidth * 2;
        arcBounds.right = w - strokeWidth * 2;
        arcBounds.bottom = arcBounds.right - strokeWidth * 2;
    }

    private class TrackAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();

            // Maps the animator's 0 to 100 onto 0 to 180 degrees, rounding up, so 50 gives 90.
            trackSweep = (int) Math.ceil(180 * value / 100F);

            invalidate();
        }
    }

    private class GlowAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();

            glowSweep = (int) Math.ceil(180 * value / 100F);

            invalidate();
        }
    }
}
