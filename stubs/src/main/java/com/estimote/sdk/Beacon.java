package com.estimote.sdk;

import java.util.UUID;

/**
 * Stand-in for the Estimote SDK's iBeacon sighting.
 */
public class Beacon {

    private final UUID mProximityUUID;
    private final int mMajor;
    private final int mMinor;

    public Beacon(UUID proximityUUID, int major, int minor) {
        mProximityUUID = proximityUUID;
        mMajor = major;
        mMinor = minor;
    }

    public UUID getProximityUUID() {
        return mProximityUUID;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }
}
