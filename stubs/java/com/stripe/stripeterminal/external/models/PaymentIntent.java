// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.models;

/** A payment intent as the reader sees it: its id and what is left to capture. */
public final class PaymentIntent {
    private final String id;
    private final long amountCapturable;

    public PaymentIntent(String id, long amountCapturable) {
        this.id = id;
        this.amountCapturable = amountCapturable;
    }

    public String getId() {
        return id;
    }

    /** Positive once the card was approved and the amount is held, waiting for capture. */
    public long getAmountCapturable() {
        return amountCapturable;
    }
}
