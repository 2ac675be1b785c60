// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.PaymentIntent;
import com.stripe.stripeterminal.external.models.TerminalException;

public interface PaymentIntentCallback {
    void onSuccess(PaymentIntent paymentIntent);

    void onFailure(TerminalException e);
}
