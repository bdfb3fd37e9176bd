/*
 * Stand-in for Urban Airship's push manager; there is no push server here. It keeps that push is
 * on.
 */
package com.urbanairship.push;

import android.util.Log;

public final class PushManager {
    private static boolean pushEnabled;

    private PushManager() {
    }

    public static void enablePush() {
        pushEnabled = true;
        Log.i("PushManager", "push enabled: " + pushEnabled);
    }
}
