/*
 * Checks FlowLayout's wrapping. Children go left to right inside the padding, and a child that
 * would cross the right edge starts a new line below the tallest child of the line before. Plain
 * LinearLayout params are accepted, and their left margin counts.
 */
package com.zenvatix.siobase.components;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlowLayoutTest {

    @Test
    public void childThatDoesNotFitGoesToNextLine() {
        Context context = RuntimeEnvironment.getApplication();
        FlowLayout flow = new FlowLayout(context);
        flow.setPadding(5, 5, 5, 5);
        View a = new View(context), b = new View(context), c = new View(context);
        flow.addView(a, new FlowLayout.LayoutParams(100, 40));
        // Controls come with their own LinearLayout params, margins included.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 60);
        lp.leftMargin = 10;
        flow.addView(b, lp);
        flow.addView(c, new FlowLayout.LayoutParams(100, 30));

        // 250 px wide less 10 px padding: a and b (100 + 110) fit, c does not.
        flow.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());

        // b starts after the left padding 5, a's width 100 and its own left margin 10: 5 + 100 +
        // 10 = 115.
        assertEquals(115, b.getLeft());
        assertEquals(5, b.getTop());
        assertEquals(5, c.getLeft());
        // c wraps back to the left padding, 5. Its top is the top padding 5 plus the first line's
        // height 60, which is the taller of a (40) and b (60).
        assertEquals(65, c.getTop());
        // The measured height is the top padding, both line heights (60, then 30) and the bottom
        // padding.
        assertEquals(5 + 60 + 30 + 5, flow.getMeasuredHeight());
    }
}
