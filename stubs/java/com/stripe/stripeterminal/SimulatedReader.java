// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal;

import com.stripe.stripeterminal.external.models.Address;
import com.stripe.stripeterminal.external.models.DeviceType;
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration;
import com.stripe.stripeterminal.external.models.Location;
import com.stripe.stripeterminal.external.models.Reader;

import java.util.ArrayList;
import java.util.List;

/**
 * The card reader (and the account's reader locations) behind the stand-in Terminal. No main code
 * sets anything here; tests do. Terminal.initTerminal puts everything back to the defaults below.
 *
 * It is a billing stand-in: the reader declines every card unless a test sets {@link #approve}.
 */
public final class SimulatedReader {
    /** How long each reader step takes: the card being presented, processing, each update step. */
    public static final long STEP_MILLIS = 1000;

    /** Whether the reader approves the card. Default false: the card is declined. */
    public static boolean approve;

    /** When true, the next Bluetooth reader connection first installs a software update. */
    public static boolean updatePending;

    /** The locations the account lists; a test may empty it. */
    public static final List<Location> locations = new ArrayList<>();

    static final String UPDATE_VERSION = "2.1.0";
    private static String bluetoothSoftwareVersion;

    static {
        reset();
    }

    private SimulatedReader() {
    }

    /** A declining reader with no update pending, and one listed location. */
    public static void reset() {
        approve = false;
        updatePending = false;
        bluetoothSoftwareVersion = "2.0.0";
        locations.clear();
        locations.add(new Location("tml_box_office", "Box office", new Address("Springfield")));
    }

    /** The connected reader is switched off: the Terminal's listener hears of an unexpected disconnect. */
    public static void turnOff() {
        Terminal.readerLost();
    }

    /** The one reader discovery finds for the kind asked for. */
    static Reader discover(DiscoveryConfiguration config) {
        if (config instanceof DiscoveryConfiguration.LocalMobileDiscoveryConfiguration) {
            return new Reader("SIM-LOCAL-0001", DeviceType.LOCAL_MOBILE, "1.0.0", null);
        }
        return new Reader("SIM-BT-0001", DeviceType.BLUETOOTH_READER, bluetoothSoftwareVersion, 0.8f);
    }

    static boolean listsLocation(String locationId) {
        for (Location location : locations) {
            if (location.getId().equals(locationId)) {
                return true;
            }
        }
        return false;
    }

    /** The reader's software after the pending update is installed. */
    static Reader updated(Reader reader) {
        updatePending = false;
        bluetoothSoftwareVersion = UPDATE_VERSION;
        return new Reader(reader.getSerialNumber(), reader.getDeviceType(), UPDATE_VERSION, reader.getBatteryLevel());
    }
}
