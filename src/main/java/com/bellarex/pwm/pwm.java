/*
 * Loads the native jnipwm library at class initialization; buzzerStart runs natively, and a failed
 * load is only logged.
 */
package com.bellarex.pwm;

import android.util.Log;

public class pwm {

    static {
        try {
            System.loadLibrary("jnipwm");
        } catch (UnsatisfiedLinkError e) {
            Log.e("ZZZ", "ERROR:" + e.toString());
        }
    }

    public native void buzzerStart(int duty);
}
