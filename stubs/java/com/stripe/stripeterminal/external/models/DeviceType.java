// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.models;

public enum DeviceType {
    /** A card reader paired over Bluetooth. */
    BLUETOOTH_READER,
    /** This device's own NFC (local mobile). */
    LOCAL_MOBILE
}
