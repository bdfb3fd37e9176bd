/*
 * Stand-in for the Amazon Appstore SDK, a billing service that can't be had here: a request, with
 * its id (c()) and the values that its steps leave for later ones (d()).
 */
package com.amazon.device.iap.internal.b;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class e_2 {
    public static final class Values {
        private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

        public Object a(final String name) {
            return values.get(name);
        }

        public void a(final String name, final Object value) {
            values.put(name, value);
        }
    }

    private final String id = UUID.randomUUID().toString();
    private final Values values = new Values();

    public String c() {
        return id;
    }

    public Values d() {
        return values;
    }
}
