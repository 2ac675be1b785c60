// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.models;

/** A ConnectionTokenProvider could not get a token. */
public class ConnectionTokenException extends Exception {
    public ConnectionTokenException(String message) {
        super(message);
    }
}
