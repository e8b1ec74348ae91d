package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.estimote.sdk.eddystone.Eddystone;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Estimote SDK's beacon radio. It finds no beacon but those put in range with
 * putInRange, and reports them to the connected managers as a scan would, on the main looper.
 */
public class BeaconManager {

    // Touched on the main looper only.
    private static final List<Object> sInRange = new ArrayList<>();
    private static final List<BeaconManager> sConnected = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Region> mRegions = new ArrayList<>();
    private MonitoringListener mMonitoringListener;
    private EddystoneListener mEddystoneListener;
    private String mScanId;

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    public interface EddystoneListener {
        void onEddystonesFound(List<Eddystone> eddystones);
    }

    /**
     * The context is ignored in this stub, whereas the Estimote SDK's manager uses it to bind its
     * beacon scanning service.
     */
    public BeaconManager(Context context) {
    }

    /**
     * Puts a Beacon or an Eddystone in range of every manager.
     */
    public static void putInRange(Object beacon) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sInRange.add(beacon);
            for (BeaconManager manager : new ArrayList<>(sConnected)) {
                if (beacon instanceof Eddystone) {
                    manager.reportEddystones();
                } else {
                    for (Region region : new ArrayList<>(manager.mRegions)) {
                        if (region.matches((Beacon) beacon)) {
                            manager.reportEntered(region);
                        }
                    }
                }
            }
        });
    }

    public static void removeFromRange(Object beacon) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sInRange.remove(beacon);
            if (beacon instanceof Beacon) {
                for (BeaconManager manager : new ArrayList<>(sConnected)) {
                    for (Region region : new ArrayList<>(manager.mRegions)) {
                        // The region is left once its last beacon is out of range.
                        if (region.matches((Beacon) beacon) && beaconsIn(region).isEmpty()) {
                            manager.mMonitoringListener.onExitedRegion(region);
                        }
                    }
                }
            }
        });
    }

    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        // Beacons are reported as they come into range, not per scan cycle.
    }

    public void setMonitoringListener(MonitoringListener listener) {
        mMonitoringListener = listener;
    }

    public void setEddystoneListener(EddystoneListener listener) {
        mEddystoneListener = listener;
    }

    public void connect(ServiceReadyCallback callback) {
        mHandler.post(() -> {
            sConnected.add(this);
            callback.onServiceReady();
        });
    }

    public void disconnect() {
        sConnected.remove(this);
        mRegions.clear();
        mScanId = null;
    }

    public String startEddystoneScanning() {
        mScanId = UUID.randomUUID().toString();
        mHandler.post(this::reportEddystones);
        return mScanId;
    }

    public void stopEddystoneScanning(String scanId) {
        if (TextUtils.equals(scanId, mScanId)) {
            mScanId = null;
        }
    }

    /**
     * Entry is checked right away against beacons already put in range, and no radio scan ever
     * runs, unlike the SDK, which reports regions from Bluetooth scans.
     */
    public void startMonitoring(Region region) {
        mRegions.add(region);
        mHandler.post(() -> reportEntered(region));
    }

    public void stopMonitoring(Region region) {
        mRegions.remove(region);
    }

    private void reportEddystones() {
        List<Eddystone> found = new ArrayList<>();
        for (Object beacon : sInRange) {
            if (beacon instanceof Eddystone) {
                found.add((Eddystone) beacon);
            }
        }
        if (mScanId != null && !found.isEmpty()) {
            mEddystoneListener.onEddystonesFound(found);
        }
    }

    private void reportEntered(Region region) {
        List<Beacon> found = beaconsIn(region);
        if (mRegions.contains(region) && !found.isEmpty()) {
            mMonitoringListener.onEnteredRegion(region, found);
        }
    }

    private static List<Beacon> beaconsIn(Region region) {
        List<Beacon> found = new ArrayList<>();
        for (Object beacon : sInRange) {
            if (beacon instanceof Beacon && region.matches((Beacon) beacon)) {
                found.add((Beacon) beacon);
            }
        }
        return found;
    }
}
