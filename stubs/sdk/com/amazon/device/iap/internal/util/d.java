/*
 * Stand-in for the Amazon Appstore SDK, a billing service that can't be had here: a string check.
 */
package com.amazon.device.iap.internal.util;

public final class d {
    private d() {
    }

    /**
     * @return whether the id is null or empty
     */
    public static boolean a(final String id) {
        return id == null || id.isEmpty();
    }
}
