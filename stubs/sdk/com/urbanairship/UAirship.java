/*
 * Stand-in for Urban Airship's push SDK; there is no push server here. takeOff only records that
 * the app took off.
 */
package com.urbanairship;

import android.app.Application;
import android.util.Log;

public final class UAirship {
    private UAirship() {
    }

    public static void takeOff(Application application) {
        Log.i("UAirship", "took off for " + application.getPackageName());
    }
}
