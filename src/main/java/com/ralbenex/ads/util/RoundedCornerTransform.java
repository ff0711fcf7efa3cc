/*
 * Copies the source bitmap into a new ARGB_8888 bitmap of the same size, reused from Glide's pool
 * when one is free, painting it through a clamped BitmapShader inside a rounded rectangle inset by
 * margin. outWidth and outHeight are ignored, so the result keeps the source's size. getId is what
 * Glide uses to tell transformations apart in its cache, so it names every field that changes the
 * output.
 */
package com.ralbenex.ads.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the corners of a bitmap by radius (px), drawn inside a margin
 * (px) on every side. Position.TOP rounds the top corners only.
 */
public class RoundedCornerTransform extends BitmapTransformation {

    public enum Position {
        ALL, TOP
    }

    private final int radius;
    private final int margin;
    private final Position position;

    public RoundedCornerTransform(Context context, int radius, int margin) {
        this(context, radius, margin, Position.ALL);
    }

    public RoundedCornerTransform(Context context, int radius, int margin, Position position) {
        super(context);
        this.radius = radius;
        this.margin = margin;
        this.position = position;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The pool may have no bitmap of this size and config, hence the fallback to a new one.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader maps source pixels at their own coordinates, so the margin crops the source's
        // edge rather than scaling it; with width 200 and margin 4 the shape spans x 4 to 196 and
        // the border stays unpainted.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        if (position == Position.TOP) {
            // Fills the lower part square again, so only the top corners stay round.
            canvas.drawRect(new RectF(margin, margin + radius, width - margin, height - margin), paint);
        }
        return result;
    }

    @Override
    public String getId() {
        return "RoundedCornerTransform(radius=" + radius + ", margin=" + margin + ", position=" + position + ")";
    }
}
