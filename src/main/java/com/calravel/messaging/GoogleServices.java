package com.calravel.messaging;

import android.util.Log;

/**
 * Stand-in: no crash-reporting service can be had here, so a report goes to the log.
 */
public final class GoogleServices {

    private static final String TAG = "GoogleServices";

    private GoogleServices() {
    }

    public static void reportCrash(Throwable throwable) {
        // Logs at error level with the stack trace; the app keeps running.
        Log.e(TAG, "Non-fatal crash", throwable);
    }
}
