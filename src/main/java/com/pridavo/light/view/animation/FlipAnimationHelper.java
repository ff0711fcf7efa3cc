/*
 * Flips a container in 3D over a set duration. The animation turns the container half a turn
 * around its own center while pushing it away along the depth axis and bringing it back. Once the
 * turn passes halfway, the container's last child is hidden. Every flip shares one decelerating
 * interpolator.
 */
package com.pridavo.light.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class FlipAnimationHelper {
    private static final android.view.animation.Interpolator interpolator = new DecelerateInterpolator();

    public static void startFlip(int duration, int direction, ViewGroup layout) {
        // An empty container has no child to hide, so no animation starts.
        if (layout.getChildCount() == 0)
            return;
        View view = layout.getChildAt(layout.getChildCount() - 1);
        FlipAnimation animation = new FlipAnimation(direction, view);
        animation.setInterpolator(interpolator);
        animation.setDuration(duration);
        // The rotation applies to the whole container, not just to the child that gets hidden.
        layout.startAnimation(animation);
    }

    private static class FlipAnimation extends Animation {
        private View view;
        private int direction;
        private float centerX;
        private float centerY;
        private Camera camera;

        public FlipAnimation(int direction, View view) {
            this.direction = direction;
            this.view = view;
            // Keeps the final transform after the animation ends instead of snapping back.
            setFillAfter(true);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // 创建一个Camera
            camera = new Camera();
            // The division is done in integers before widening, so a width of 101 gives a center
            // of 50.
            centerX = width / 2;
            centerY = height / 2;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime表示当前时间的百分比数；
            double radians = Math.PI * interpolatedTime;
            // This equals 180 times the time fraction, for example 45 degrees a quarter of the way
            // through.
            float degrees = (float) (180.0 * radians / Math.PI);
            // 如果时间百分比超过一半，则此时应该显示 目标View了；
            if (interpolatedTime >= 0.5f) {
                // Adding 180 turns the second half around, so the angle is 270 at the halfway
                // point and reaches 360 at the end.
                degrees += 180.f;
                view.setVisibility(View.GONE);
            }
            Matrix matrix = t.getMatrix();
            // The depth push is the sine of the half-turn angle times 150, so it is 0 at both ends
            // and peaks at 150 at the halfway point.
            camera.save();
            // 使用Camera移动拍摄的位置
            camera.translate(0.0f, 0.0f, (float) (Math.sin(radians) * 150.0));
            // A direction of 0 flips around the horizontal axis; any other value flips around the
            // vertical one.
            if (direction == 0) {
                // X轴旋转
                camera.rotateX(degrees);
                camera.rotateY(0.0f);
            } else {
                // Y轴旋转
                camera.rotateX(0.0f);
                camera.rotateY(degrees);
            }

            camera.rotateZ(0.0f);
            // 将变换应用到matrix
            camera.getMatrix(matrix);
            camera.restore();
            // 设置图形扭曲的轴心(注意操作顺序)
            matrix.preTranslate(-centerX, -centerY);
            // Shifting to the origin before the camera transform and back after it makes the
            // rotation pivot on the center instead of the top-left corner.
            matrix.postTranslate(centerX, centerY);
        }
    }
}
