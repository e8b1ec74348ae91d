/*
 * Starts and stops BeaconService in response to Bluetooth state changes and to its own start and
 * stop actions. scheduleBluetoothScanning sets two daily alarms that send those actions at
 * START_HOUR and END_HOUR. Every start request passes through the same gate: a time window, the
 * CAFE_COACH feature, Bluetooth being on, and the fine-location permission. Alarm-delivered starts
 * skip only the time check. Stop requests are never gated.
 */
package com.torsalia.receiver;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.torsalia.common.model.Feature;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.service.BeaconService;

import java.util.Calendar;

public class BeaconManager extends BroadcastReceiver {

    private static final String TAG = BeaconManager.class.getSimpleName();

    /**
     * The scanning window is [START_HOUR, END_HOUR) in local time, and these same hours are when
     * the daily alarms fire.
     */
    private static final int START_HOUR = 11;
    private static final int END_HOUR = 14;
    /**
     * Set only on alarm-built intents; startScanning reads it to skip the time window.
     */
    private static final String EXTRA_FROM_ALARM = "com.torsalia.beacon.extra.FROM_ALARM";

    public static final String ACTION_START_SCANNING = "com.torsalia.beacon.action.START_SCANNING";
    public static final String ACTION_STOP_SCANNING = "com.torsalia.beacon.action.STOP_SCANNING";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Bluetooth turning off stops the service at once, and turning on tries to start it with
        // the time window applied; transitional states fall to default and are ignored.
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    stopScanning(context);
                    break;
                case BluetoothAdapter.STATE_ON:
                    startScanning(context, false);
                    break;
                default:
                    break;
            }
        } else if (action.equals(ACTION_START_SCANNING)) {
            // A missing extra defaults to false, so a start broadcast not built by the alarm still
            // has to pass isValidTime.
            boolean isFromAlarm = intent.getBooleanExtra(EXTRA_FROM_ALARM, false);
            startScanning(context, isFromAlarm);
        } else if (action.equals(ACTION_STOP_SCANNING)) {
            stopScanning(context);
        }
    }

    public static void startScanning(Context context) {
        startScanning(context, false);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, logging which one failed: time
     * window (skipped when isFromAlarm), CAFE_COACH feature, Bluetooth on, fine-location
     * permission. BeaconService starts only when all of them pass.
     */
    private static void startScanning(Context context, boolean isFromAlarm) {
        if (isFromAlarm || isValidTime()) {
            if (!AuthUtils.hasFeature(context, Feature.CAFE_COACH)) {
                Log.e(TAG, "Scan request denied (not cafe coach user)");
            } else {
                if (!isBluetoothEnabled()) {
                    Log.e(TAG, "Scan request denied (bluetooth not enabled)");
                } else if (!isLocationEnabled(context)) {
                    Log.e(TAG, "Scan request denied (need location permission)");
                } else {
                    Log.i(TAG, "Starting scan service");
                    context.startService(new Intent(context, BeaconService.class));
                }
            }
        } else {
            Log.e(TAG, "Scan request denied (invalid time)");
        }
    }

    public static void stopScanning(Context context) {
        Log.i(TAG, "Stopping scan service");
        context.stopService(new Intent(context, BeaconService.class));
    }

    /**
     * Examples: 13:59 gives hour 13, inside the window; 14:00 gives 14, outside; 10:59 gives 10,
     * outside.
     */
    public static boolean isValidTime() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        return hour >= START_HOUR && hour < END_HOUR;
    }

    private static boolean isLocationEnabled(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void scheduleBluetoothScanning(Context context) {
        scheduleRepeatingBroadcast(context, START_HOUR, ACTION_START_SCANNING);
        scheduleRepeatingBroadcast(context, END_HOUR, ACTION_STOP_SCANNING);
    }

    /**
     * Example at 15:30 with hourOfDay 11: the calendar becomes today 11:00:00, which is earlier
     * than now, so a day is added and the first alarm is tomorrow at 11:00. At 09:00 with
     * hourOfDay 14 it stays today at 14:00.
     */
    private static void scheduleRepeatingBroadcast(Context context, int hourOfDay, String action) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long launchTime = calendar.getTimeInMillis();

        // if today's time has passed, start tomorrow
        if (launchTime < System.currentTimeMillis()) {
            launchTime += AlarmManager.INTERVAL_DAY;
        }

        Intent launchIntent = new Intent(action);
        launchIntent.putExtra(EXTRA_FROM_ALARM, true);

        // Both alarms use request code 0 but differ in action, so they are separate
        // PendingIntents. Calling again with the same action updates the existing one, and
        // setRepeating replaces its alarm rather than adding a second.
        PendingIntent launch = PendingIntent.getBroadcast(context, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP fires on wall-clock time and wakes the device; the alarm then repeats every
        // day from launchTime.
        mgr.setRepeating(AlarmManager.RTC_WAKEUP, launchTime, AlarmManager.INTERVAL_DAY, launch);
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, which counts as disabled.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }
}
