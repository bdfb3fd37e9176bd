/*
 * Stand-in for Crashlytics, a crash reporting service that can't be had here: a logged exception
 * goes to the device log instead of the service.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
