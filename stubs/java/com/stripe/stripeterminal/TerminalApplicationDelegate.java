// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal;

import android.app.Application;

/** Called from Application.onCreate; the stand-in has nothing to set up at that point. */
public final class TerminalApplicationDelegate {
    private TerminalApplicationDelegate() {
    }

    public static void onCreate(Application application) {
    }
}
