// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.models;

/** What the reader is doing about a payment. */
public enum PaymentStatus {
    /** Idle: no payment is being collected or processed. */
    READY,
    /** Waiting for the customer to insert or tap a card. */
    WAITING_FOR_INPUT,
    PROCESSING
}
