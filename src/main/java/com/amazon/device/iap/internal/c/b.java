package com.amazon.device.iap.internal.c;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Tracks multiple request ids
 */
public class b {
    /**
     * This is a thread safe singleton
     */
    private static final b INSTANCE = new b();

    /**
     * The request ids that were tracked
     */
    private final Set<String> ids = new ConcurrentSkipListSet<String>();

    /**
     * Removes the specified id from the tracker
     * @param id The request id
     * @return <code>false</code> if the provided id is empty, otherwise whether it was tracked and removed
     */
    public boolean a(final String id) {
        // Ids that fail this check are never added by b, so they are answered false without
        // touching the set.
        if(com.amazon.device.iap.internal.util.d.a(id)) {
            return false;
        }

        // Returns true only for the one caller that actually removes the id, even when calls run
        // concurrently.
        return ids.remove(id);
    }

    /**
     * Adds the provided id to the tracker
     * @param id The request id to add
     */
    public void b(final String id) {
        // A repeated id is stored once, because the set ignores duplicates.
        if(!com.amazon.device.iap.internal.util.d.a(id)) {
            ids.add(id);
        }
    }

    /**
     * Returns the singleton
     * @return The singleton
     */
    public static b a() {
        return INSTANCE;
    }
}
