// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.PaymentStatus;
import com.stripe.stripeterminal.external.models.Reader;

/** The Terminal's own events, given to Terminal.initTerminal. */
public interface TerminalListener {
    /** The connected reader went away without being asked to disconnect. */
    void onUnexpectedReaderDisconnect(Reader reader);

    void onPaymentStatusChange(PaymentStatus status);
}
