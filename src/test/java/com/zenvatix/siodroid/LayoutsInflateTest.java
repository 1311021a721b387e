/*
 * Inflates every layout id found as a public field of R.layout under the app theme, each into a
 * new FrameLayout parent, and gathers each failure by its innermost cause, so a single assertion
 * names every broken layout at once.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout resource (the libraries' too, so into a parent for their merge roots) inflates: the view classes it names load and take its attributes. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        // The theme wrapper lets attributes that layouts take from the theme resolve during
        // inflation.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field f : R.layout.class.getFields()) {
            count++;
            try {
                // A fresh parent per layout gives merge roots somewhere to attach, and no inflated
                // views pile up across layouts.
                inflater.inflate(f.getInt(null), new FrameLayout(context), true);
            } catch (Throwable t) {
                // Walks down to the deepest cause, which usually names the missing class or
                // attribute; the self-check stops a cause that refers to itself.
                Throwable c = t;
                while (c.getCause() != null && c.getCause() != c) c = c.getCause();
                failed.add(f.getName() + ": " + c);
            }
        }
        assertTrue(failed.size() + " of " + count + " layouts fail:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
