/*
 * Builds the app's home-screen widget under Robolectric, clicks its logo view and follows the
 * started intent back to an installed activity, checking that it is pMenu in this package.
 * InstalledApp prepares the installed app before each test and removes it after, and its open and
 * next helpers then run the menu that the tap started.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget: a tap on its logo starts this app's launcher, the main menu (the
 * installed package is the build's application id, which the widget names).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class WidgetTest {

    @Before
    public void setUp() {
        InstalledApp.setUp();
    }

    @After
    public void tearDown() {
        InstalledApp.tearDown();
    }

    @Test
    public void widgetTapStartsTheMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The resolved activity is later compared with app.getPackageName(), so this first pins
        // that name to the build's id.
        assertEquals(BuildConfig.APPLICATION_ID, app.getPackageName());
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates widget_layout_new through zWidgetProvider and returns the id that
        // getViewFor then turns back into the widget's view.
        int id = widgets.createWidget(zWidgetProvider.class, R.layout.widget_layout_new);
        View widget = widgets.getViewFor(id);
        widget.findViewById(R.id.update).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap starts a screen", started);
        // Resolving through the package manager shows that a declared activity answers the intent,
        // not only that some intent was sent.
        ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
        assertNotNull("an installed screen answers " + started.getComponent(), target);
        assertEquals(pMenu.class.getName(), target.activityInfo.name);
        assertEquals(app.getPackageName(), target.activityInfo.packageName);

        // Running the started intent as the real menu screen shows that the tap leads somewhere
        // that opens.
        pMenu menu = InstalledApp.open(started);
        InstalledApp.next(menu); // the menu runs the start-up
    }
}
