// Stand-in for Fabric Answers (com.crashlytics.android.answers.Answers), part of the Fabric crash-reporting SDK, not
// served by any registry. Written from cCobroRapido and pPlano: custom events go to the device log only.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
