package com.calbelia.android.sdk.powapos.common.utils;

import android.os.Handler;
import android.os.Looper;

public class TimeoutThread {


    public interface Action {
        // the onTimeout method will be called when the timeout occurs assuming
        // the thread has not been stopped
        void onTimeout();
        // if this thread is manually stopped, this method will be called
        void onKilled();
    }

    private static final String TAG = "TimeoutThread";

    String userTag;
    int initialTime = 0;
    int interval = 0;

    Handler timeoutHandler;
    Runnable currentRunnable;

    //Callback notified on timeout or when stopped
    Action callbacks;

    public TimeoutThread(int initialTime, String tag, Action action) {
        this.initialTime = initialTime;
        callbacks = action;
        interval = interval;
        userTag = tag;

        // Bound to the main looper, so onTimeout runs on the main thread whichever thread calls
        // start.
        timeoutHandler = new Handler(Looper.getMainLooper());

        currentRunnable = new Runnable() {
            @Override
            public void run() {

                if (callbacks != null) {
                    callbacks.onTimeout();
                }
            }
        };

    }

    public void stop() {

        // removeCallbacks cancels every pending post of this runnable. Clearing callbacks
        // afterwards makes onKilled fire at most once and silences any later timeout.
        timeoutHandler.removeCallbacks(currentRunnable);

        if (callbacks != null) {
            callbacks.onKilled();
            callbacks = null;
        }
    }

    public void start() {
        // The time is in milliseconds, and zero or negative means nothing is scheduled. Each call
        // posts again, so two starts fire two timeouts.
        if (initialTime > 0)
            timeoutHandler.postDelayed(currentRunnable, initialTime);
    }
}
