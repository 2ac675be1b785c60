// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.callable;

/**
 * Supplies the connection token the Terminal needs before it lists locations, connects a reader or
 * retrieves a payment intent. The app gets it from its backend.
 */
public interface ConnectionTokenProvider {
    void fetchConnectionToken(ConnectionTokenCallback callback);
}
