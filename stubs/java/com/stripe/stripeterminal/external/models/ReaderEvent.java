// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.models;

/** Declared for ReaderListener, which the app implements; the stand-in reader never sends one. */
public final class ReaderEvent {
    private ReaderEvent() {
    }
}
