/*
 * Resolves the device's current postal code and hands it to waiting callbacks. getLocation queues
 * a callback and, when no code is cached, connects the Play Services client. onConnected then uses
 * the last known fix or starts periodic updates, and each fix goes to decode, which
 * reverse-geocodes off the main thread. Once a code is found it is cached, every queued callback
 * is called once, the queue is emptied and updates are stopped; later requests on the same
 * instance are answered from the cache without reconnecting.
 */
package com.torsalia.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationManager implements GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Updates are requested every 5 s but accepted as often as every 1 s, so several fixes may be
     * decoded before the first result stops them.
     */
    private static final long UPDATE_INTERVAL = 5000L; // 5 sec
    private static final long FASTEST_INTERVAL = 1000L; // 1 sec

    private final LocationRequest mLocationRequest;

    /**
     * Callbacks waiting for the next result; the list is emptied after each notification, so a
     * callback fires at most once per registration.
     */
    private List<LocationCallback> mCallbacks;
    private final Context mContext;
    /**
     * Set only in onPostExecute and only to a non-null value, and never reset, so once found it
     * answers all later getLocation calls directly.
     */
    private String mZipCode;
    private final GoogleApiClient mGoogleApiClient;

    public LocationManager(Context context) {
        mContext = context;

        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mCallbacks = new ArrayList<>();

        mLocationRequest = LocationRequest.create()
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Checks if location is enabled.
     *
     * @return true if any source is enabled, false otherwise
     */
    public static boolean isLocationEnabled(Context context) {
        boolean enabled;
        // From KitKat on, the single LOCATION_MODE setting tells whether any source is on; a
        // missing setting counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                enabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                enabled = false;
            }

        } else {
            // Older releases store the allowed providers as a string; null or empty means none is
            // allowed.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            enabled = !TextUtils.isEmpty(locationProviders);
        }

        return enabled;
    }

    /**
     * Prompts the user to enable location settings.
     *
     * @return always true
     */
    public boolean promptEnableLocation(Context context) {
        // Only opens the settings screen; the user's choice is not checked, so the return value
        // carries no information.
        if (!isLocationEnabled(context)) {
            Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(i);
        }

        return true;
    }

    private void decode(Location location) {
        new AsyncTask<Location, Void, String>() {
            @Override
            protected String doInBackground(Location... params) {
                // Runs on a background thread because Geocoder lookups may block on the network.
                Location location = params[0];
                String zipCode = null;

                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

                List<Address> addresses;
                try {
                    // Asks for at most one address; the first one's postal code is used and may
                    // itself be null.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                    if (!addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        zipCode = address.getPostalCode();
                    }

                } catch (IOException e) {
                    // Network unavailable, we cannot reverse geocode the location
                    zipCode = null;
                }

                return zipCode;
            }

            @Override
            protected void onPostExecute(String zipCode) {
                // A null code (no address, no postal code or an I/O failure) changes nothing:
                // callbacks stay queued and any running updates continue, so the next fix tries
                // again.
                if (zipCode != null) {
                    mZipCode = zipCode;

                    notifyListeners();

                    // Only true on the update path, because the last-known path has already
                    // disconnected before decoding.
                    if (mGoogleApiClient.isConnected()) {
                        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, LocationManager.this);
                        mGoogleApiClient.disconnect();
                    }
                }
            }
        }.execute(location);
    }
    ////// GooglePlayServices Location Callbacks

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures are ignored
    }

    @Override
    public void onConnected(Bundle bundle) {
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (location == null) {
            // Schedule location updates

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } else {
            // One fix is enough, so the client is released first; decode then works from the
            // Location object alone.
            mGoogleApiClient.disconnect();

            // Decode current location
            decode(location);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspensions are ignored
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called for each update until a decode succeeds and removes the updates.
        decode(location);
    }

    public void getLocation(LocationCallback callback) {
        // Without the fine location permission the callback is neither stored nor called.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only send location when we have the permission
            mCallbacks.add(callback);

            if (mZipCode != null) {
                // A cached code is delivered at once, which also flushes every other queued
                // callback.
                notifyListeners();
            } else {
                // We need to fetch the location and convert it to postal code
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    public void unregister(LocationCallback callback) {
        mCallbacks.remove(callback);
    }

    public void register(LocationCallback callback) {
        // Unlike getLocation, this skips duplicates and starts no lookup; the callback waits for
        // one started by getLocation.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    ////// Listeners
    private void notifyListeners() {
        for (LocationCallback callback : mCallbacks) {
            callback.onLocationReady(mZipCode);
        }

        // Cleared after the loop rather than during it, which also makes every callback one-shot.
        mCallbacks.clear();
    }

    public interface LocationCallback {
        void onLocationReady(String zipCode);
    }
}
