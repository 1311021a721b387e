/*
 * Draws an activity's whole window into a bitmap and writes it as a PNG file, giving the tests
 * pictures of what each screen showed.
 */
package com.zenvatix.siodroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Screens the tests show, drawn for a reader to look at. */
public final class Screens {

    private Screens() {
    }

    /** Draws the activity's decor view into target/screens/NAME.png. */
    public static void shot(Activity a, String name) throws Exception {
        // Idling first lets pending layout and posted updates run, so the picture shows the
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a width or height of zero, so a view that is not laid out
        // gets a 1 by 1 bitmap.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
