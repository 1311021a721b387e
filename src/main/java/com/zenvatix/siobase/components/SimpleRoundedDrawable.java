/*
 * The bitmap is bound once to a BitmapShader with clamped edges. onBoundsChange() recomputes the
 * shader matrix so the bitmap covers rect, and draw() paints the same rounded rect twice: filled
 * through the shader, then stroked. Alpha and the colour filter affect only the image paint, not
 * the border. Until bounds are set, rect is empty and nothing shows.
 */
package com.zenvatix.siobase.components;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap scaled to the drawable's bounds with rounded corners of the given radius, and
 * outlines it with a 1 px line in borderColor (the light tile outline used by the grid items).
 */
public class SimpleRoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader shader;
    private final RectF rect = new RectF();

    public SimpleRoundedDrawable(Bitmap bitmap, int radius, int borderColor) {
        this.bitmap = bitmap;
        // The int radius is stored as a float because drawRoundRect takes float radii.
        this.radius = radius;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        borderPaint.setColor(borderColor);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        Matrix m = new Matrix();
        // FILL scales each axis on its own, so the aspect ratio is not kept. A 100x50 bitmap in
        // 200x200 bounds is stretched 2x across and 4x down.
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(m);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The stroke is centred on the rect's edge, so half of the 1 px line falls outside the
        // bounds.
        canvas.drawRoundRect(rect, radius, radius, borderPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's pixel size, which is what wrap_content views size
        // themselves to.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, because the rounded corners leave transparent pixels
        // whatever the bitmap holds.
        return PixelFormat.TRANSLUCENT;
    }
}
