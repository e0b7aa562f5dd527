// Stand-in for the Estimote SDK's Region (not served): keeps the UUID of the beacons to monitor.
package com.estimote.sdk;

public class Region {
    private final String proximityUUID;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.proximityUUID = proximityUUID;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }
}
