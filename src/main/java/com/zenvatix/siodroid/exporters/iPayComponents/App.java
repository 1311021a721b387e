/*
 * Stores one static Activity reference, readable from anywhere and null until first set.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import android.app.Activity;

public class App  {
  private static Activity mCurrentActivity = null;
  public static Activity getCurrentActivity() {
    return mCurrentActivity;
  }
  public static void setCurrentActivity(Activity mCurrentActivity) {
    App.mCurrentActivity = mCurrentActivity;
  }
}
