// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.TerminalException;

/** Answer of an operation that returns nothing. */
public interface Callback {
    void onSuccess();

    void onFailure(TerminalException e);
}
