/*
 * Glide transformation that crops an image to a circle and strokes a ring along its edge. The
 * constructor converts the width from dp to px once. transform() gets a circular bitmap from
 * Glide's circleCrop and draws the ring onto it. updateDiskCacheKey, equals and hashCode all
 * depend on the same width and colour, so Glide's caches treat two instances with equal values as
 * one transformation.
 */
package com.h916904335.mvh.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformation: crops the image to a circle and draws a ring of the given width (dp) and
 * colour on its edge. It crops by itself because a later transform() replaces circleCrop().
 */
public class MyCircleBorder extends BitmapTransformation {
    /**
     * Fixed text mixed into the cache key and the hash, so keys from this transformation differ
     * from other transformations with the same numbers.
     */
    private static final String ID = "com.h916904335.mvh.widget.MyCircleBorder";

    private int borderWidth;
    private int borderColor;
    /**
     * Stroke width in px, e.g. 2 dp at density 3 gives 6 px.
     */
    private float borderPx;

    public MyCircleBorder(Context context, int borderWidth, int borderColor) {
        // The dp width, not the px value, goes into the cache key and into equals.
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        borderPx = borderWidth * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderPx);
        paint.setColor(borderColor);
        // Half of the shorter side, so the ring fits even in a bitmap that is not square.
        float radius = Math.min(circle.getWidth(), circle.getHeight()) / 2f;
        Canvas canvas = new Canvas(circle);
        // A stroke is centred on its path, so the circle is drawn half a stroke inside the edge;
        // for a 100 px bitmap with a 6 px border the path has radius 47 and the ring covers radii
        // 44 to 50.
        canvas.drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, radius - borderPx / 2f, paint);
        // Detaches the bitmap from the canvas before it is handed back to Glide.
        canvas.setBitmap(null);
        return circle;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // Eight bytes hold two 4-byte ints: the width in dp, then the colour.
        messageDigest.update(ByteBuffer.allocate(8).putInt(borderWidth).putInt(borderColor).array());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MyCircleBorder)) {
            return false;
        }
        MyCircleBorder other = (MyCircleBorder) o;
        return other.borderWidth == borderWidth && other.borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        // Built only from the values that equals compares, so equal instances always have equal
        // hashes.
        return ID.hashCode() + 31 * borderWidth + 17 * borderColor;
    }
}
