package com.pridavo.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.pridavo.light.R;

/**
 * A LinearLayout whose background fills from the left as progress goes. start() begins the
 * progress (with auto progress on, it creeps towards 90% on its own), finish() fills it up and
 * then clears it, reset() clears it at once.
 */
public class ProgressLayout extends LinearLayout {

    private static final float AUTO_LIMIT = 90f;
    private static final long AUTO_DURATION = 10000;
    private static final long FINISH_DURATION = 300;

    private final Paint fillPaint = new Paint();
    private boolean autoProgress = false;
    private boolean started = false;
    // 0..100
    private float progress = 0;
    private ValueAnimator animator;

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.grey_light));
    }

    public void setAutoProgress(boolean autoProgress) {
        this.autoProgress = autoProgress;
    }

    /**
     * Starts from empty; calls while already started are ignored, so repeated "connecting"
     * states do not restart it.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        cancelAnimation();
        setProgress(0);
        if (autoProgress) {
            animateTo(AUTO_LIMIT, AUTO_DURATION, false);
        }
    }

    /**
     * Fills up and then clears; does nothing when no progress is shown.
     */
    public void finish() {
        started = false;
        cancelAnimation();
        if (progress <= 0) {
            return;
        }
        animateTo(100f, FINISH_DURATION, true);
    }

    public void reset() {
        started = false;
        cancelAnimation();
        setProgress(0);
    }

    private void animateTo(float target, long duration, final boolean clearAtEnd) {
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        if (clearAtEnd) {
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean canceled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!canceled) {
                        setProgress(0);
                    }
                }
            });
        }
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress > 0) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), fillPaint);
        }
    }
}
