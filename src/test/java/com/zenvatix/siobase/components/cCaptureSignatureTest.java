/*
 * Checks the signature pad. Touch events draw a stroke that shows as dark pixels in the bitmap
 * taken from the view, and hasPath records that something was drawn. clear() resets both the flag
 * and the picture.
 */
package com.zenvatix.siobase.components;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class cCaptureSignatureTest {

    @Test
    public void strokeGivesDarkPixelsAndClearEmptiesThePad() {
        cCaptureSignature pad = new cCaptureSignature(RuntimeEnvironment.getApplication());
        // Gives the pad a 200 by 100 size first, so the touches at x 20 to 180 and y 50 fall
        // inside it and the bitmap has an area.
        pad.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        pad.layout(0, 0, 200, 100);
        assertFalse(pad.hasPath);

        long t = SystemClock.uptimeMillis();
        // A horizontal stroke across the middle of the pad: down at x 20, move to 100, up at 180,
        // all at y 50.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 180, 50, 0));

        assertTrue(pad.hasPath);
        assertTrue(hasDarkPixel(cCaptureSignature.getBitmapFromView(pad)));

        pad.clear();
        assertFalse(pad.hasPath);
        assertFalse(hasDarkPixel(cCaptureSignature.getBitmapFromView(pad)));
    }

    private static boolean hasDarkPixel(Bitmap b) {
        // Only the red channel is read, so a dark stroke on a light pad counts as ink without
        // converting to grey.
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (Color.red(b.getPixel(x, y)) < 128) return true;
        return false;
    }
}
