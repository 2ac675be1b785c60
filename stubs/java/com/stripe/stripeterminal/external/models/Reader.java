// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.models;

/** A card reader found by discovery. */
public final class Reader {
    private final String serialNumber;
    private final DeviceType deviceType;
    private final String softwareVersion;
    private final Float batteryLevel;

    public Reader(String serialNumber, DeviceType deviceType, String softwareVersion, Float batteryLevel) {
        this.serialNumber = serialNumber;
        this.deviceType = deviceType;
        this.softwareVersion = softwareVersion;
        this.batteryLevel = batteryLevel;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    /** From 0 to 1; null when the reader has no battery of its own (this device). */
    public Float getBatteryLevel() {
        return batteryLevel;
    }
}
