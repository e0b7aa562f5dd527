// Stand-in for the Estimote SDK's Beacon (a Bluetooth device's SDK, not served): holds what a
// beacon broadcasts. A run makes beacons and hands them to BeaconManager's monitoring listener.
package com.estimote.sdk;

public class Beacon {
    private final String proximityUUID;
    private final int major;
    private final int minor;

    public Beacon(String proximityUUID, int major, int minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
