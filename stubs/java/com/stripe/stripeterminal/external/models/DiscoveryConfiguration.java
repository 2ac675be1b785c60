// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.models;

/**
 * Which kind of reader discoverReaders looks for. The stand-in has only its simulated reader, so
 * isSimulated and the timeout change nothing.
 */
public abstract class DiscoveryConfiguration {
    private DiscoveryConfiguration() {
    }

    /** Bluetooth readers nearby; timeout in seconds. */
    public static final class BluetoothDiscoveryConfiguration extends DiscoveryConfiguration {
        public BluetoothDiscoveryConfiguration(int timeout, boolean isSimulated) {
        }
    }

    /** This device's own NFC. */
    public static final class LocalMobileDiscoveryConfiguration extends DiscoveryConfiguration {
        public LocalMobileDiscoveryConfiguration(boolean isSimulated) {
        }
    }
}
