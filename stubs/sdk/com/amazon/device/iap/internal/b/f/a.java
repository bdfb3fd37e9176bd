/*
 * Stand-in for the Amazon Appstore SDK, a billing service that can't be had here: an event of a
 * request, whose values a_() records in the log.
 */
package com.amazon.device.iap.internal.b.f;

import android.util.Log;

import com.amazon.device.iap.internal.b.e_2;

import java.util.LinkedHashMap;
import java.util.Map;

public class a {
    private final e_2 request;
    private final String version;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public a(final e_2 request, final String version) {
        this.request = request;
        this.version = version;
    }

    protected void a(final String name, final Object value) {
        values.put(name, value);
    }

    public e_2 b() {
        return request;
    }

    public void a_() {
        Log.i("AmazonIAP", getClass().getSimpleName() + " v" + version + " of request " + request.c() + ": " + values);
    }
}
