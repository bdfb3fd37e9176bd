package com.amazon.device.iap.internal.b.f;

import com.amazon.device.iap.internal.b.e_2;

/**
 * Represents an event for a Receipt Delivery
 */
public final class c extends a {
    /**
     * Instantiates a new instance with the specified session
     *
     * @param session              The session to log under
     * @param receiptListenerFound Whether or not a listener was found to deliver the receipt to
     */
    public c(final e_2 session,
             final boolean receiptListenerFound) {
        super(session, "2.0");

        // Setting the metrics name and response 'receiptListenerFound' - Whether or not a
        // listener was found to deliver the receipt to
        a("receiptDelivered", receiptListenerFound);
    }

    @Override
    public void a_() {
        // Record whether notifying the listener succeeded
        Object value = b().d().a("notifyListenerResult");

        // Only Boolean.TRUE counts as success; a missing entry or any other value is recorded as
        // false.
        if (value == null || !Boolean.TRUE.equals(value)) {
            a("notifyListenerSucceeded", false);
        } else {
            a("notifyListenerSucceeded", true);
        }

        // The flag is set before delegating, so it is already present when the parent's a_ runs.
        super.a_();
    }
}
