/*
 * Converts beacons into a compact string id and turns such an id back into a readable description.
 * getBeaconId packs a type byte plus the beacon's identifying fields into a fixed-size buffer and
 * encodes it as URL-safe Base64. getBeaconInfo decodes an id and uses its length and first byte to
 * pick the layout to read back.
 */
package com.torsalia.util;

import android.util.Base64;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.eddystone.Eddystone;
import com.torsalia.common.util.TorsaliaUtils;

import java.nio.ByteBuffer;

public class BeaconUtils {

    /**
     * Type tags written into the first byte of every id; getBeaconInfo uses them, together with
     * the length, to tell the two layouts apart.
     */
    private static final byte BEACON_TYPE_IBEACON = 1;
    private static final byte BEACON_TYPE_EDDYSTONE = 2;

    public static String getBeaconInfo(String beaconId) {
        // Base64.decode throws IllegalArgumentException on malformed input instead of falling
        // through to "Unknown".
        ByteBuffer bb = ByteBuffer.wrap(Base64.decode(beaconId, Base64.URL_SAFE));

        String description;
        // 1 type byte + 16 UUID bytes + 2 major + 2 minor = 21, so major sits at offset 17 and
        // minor at 19; absolute getShort reads big-endian, matching how getBeaconId wrote them.
        if (bb.capacity() == 21 && bb.get(0) == BEACON_TYPE_IBEACON) {
            description = String.format(
                    "[id=%s] [type=iBeacon] [major=%d] [minor=%d]",
                    beaconId,
                    bb.getShort(17),
                    bb.getShort(19));
        } else if (bb.capacity() == 17 && bb.get(0) == BEACON_TYPE_EDDYSTONE) {
            byte[] namespace = new byte[10];
            byte[] instance = new byte[6];

            // Skip the type byte; the two relative gets then fill from offsets 1–10 and 11–16.
            bb.position(1);
            bb.get(namespace);
            bb.get(instance);

            description = String.format(
                    "[id=%s] [type=eddystone] [namespace=%s] [instance=%s]",
                    beaconId,
                    TorsaliaUtils.bytesToHex(namespace),
                    TorsaliaUtils.bytesToHex(instance));
        } else {
            description = "Unknown";
        }

        return description;
    }

    public static String getBeaconId(Beacon beacon) {
        // [1B type] [16B UUID] [2B Major] [2B Minor]
        ByteBuffer bb = ByteBuffer.wrap(new byte[21]);
        bb.put(BEACON_TYPE_IBEACON);
        bb.putLong(beacon.getProximityUUID().getMostSignificantBits());
        bb.putLong(beacon.getProximityUUID().getLeastSignificantBits());
        bb.putShort((short) beacon.getMajor());
        bb.putShort((short) beacon.getMinor());

        // Without NO_WRAP, encodeToString ends its output with a line break, which trim removes so
        // the id is a single token.
        return Base64.encodeToString(bb.array(), Base64.URL_SAFE).trim();
    }

    public static String getBeaconId(Eddystone beacon) {
        // [1B type] [10B Namespace Id] [6B Instance Id]
        ByteBuffer bb = ByteBuffer.wrap(new byte[17]);
        bb.put(BEACON_TYPE_EDDYSTONE);
        // The buffer holds exactly 17 bytes, so the two converted arrays must total at most 16 or
        // put throws BufferOverflowException.
        bb.put(TorsaliaUtils.hexStringToByteArray(beacon.namespace, 10));
        bb.put(TorsaliaUtils.hexStringToByteArray(beacon.instance, 6));

        return Base64.encodeToString(bb.array(), Base64.URL_SAFE).trim();
    }

}
