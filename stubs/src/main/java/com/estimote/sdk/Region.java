package com.estimote.sdk;

import java.util.UUID;

/**
 * Stand-in for the Estimote SDK's iBeacon region: a null UUID, major or minor matches any value.
 */
public class Region {

    private final UUID mProximityUUID;
    private final Integer mMajor;
    private final Integer mMinor;

    // The identifier only names the region for the caller.
    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        mProximityUUID = proximityUUID;
        mMajor = major;
        mMinor = minor;
    }

    boolean matches(Beacon beacon) {
        return (mProximityUUID == null || mProximityUUID.equals(beacon.getProximityUUID()))
                && (mMajor == null || mMajor == beacon.getMajor())
                && (mMinor == null || mMinor == beacon.getMinor());
    }
}
