/*
 * Holds one static menu-created listener that callers set, replace or clear, and forwards a menu
 * to it while one is set.
 */
package com.zenvatix.siobase.components;

import android.view.Menu;

public class gsToolBarInterface {

    public static OnMenuCreated onMenuCreated = null;

    public static void AddNewMenuItems(Menu menu) {
        if (onMenuCreated != null) {
            try {
                // Any exception from the listener is caught and dropped, so it never reaches the
                // caller.
                onMenuCreated.MenuCreatedEvent(menu);
            } catch (Exception exc) {

            }
        }
    }

    public static void setOnMenuCreated(OnMenuCreated OMCreated) {
        onMenuCreated = OMCreated;
    }

    public static void removeOnMenuCreated() {
        onMenuCreated = null;
    }

    public interface OnMenuCreated {

        public void MenuCreatedEvent(Menu menu);
    }

}
