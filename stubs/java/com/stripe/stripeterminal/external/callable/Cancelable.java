// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.callable;

/**
 * A running operation. A successful cancel stops it, and its own callback is then not called; once
 * the operation has finished, cancel fails.
 */
public interface Cancelable {
    void cancel(Callback callback);
}
