/*
 * Tests push messaging, beacon scanning and event logging end to end under Robolectric, with
 * Host's shadows and a local backend server on port 8484. Tests add accounts through StartTest,
 * launch the app through Host and send the broadcasts or service starts Android would, then call
 * Host.step() so receivers, services and syncs run. Push registration is checked by unregistering
 * the token on the backend, where a 404 shows it was not held. Beacon tests put a beacon in range
 * and count the scan service's log lines, polling because the cafe is fetched on another thread.
 * setUp and tearDown start and stop the server, take the beacon out of range and restore the
 * default time zone.
 */
package com.torsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsalia.common.TorsaliaAuthApplication;
import com.torsalia.common.log.Logger;
import com.torsalia.common.sync.BaseAccountAuthenticator;
import com.torsalia.common.util.PushUtils;
import com.torsalia.server.TorsaliaServer;
import com.torsalia.ui.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.UUID;

import retrofit2.adapter.rxjava.HttpException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.AccountManagerShadow.class, Host.ContentResolverShadow.class})
public class PushBeaconTest {
    // Action of the intent a GCM message arrives with; message() builds one.
    private static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final int CAFE_NOTIFICATION_ID = 215512;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AccountManager mAccountManager = AccountManager.get(mApp);
    private final NotificationManager mNotifications =
            (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    // The beacon of Harbor Cafe (cafe 101) in the stand-in's data.
    private final Beacon mHarborBeacon = new Beacon(UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D"), 1, 101);
    // Read when the test object is built, before any test changes the default, and put back in
    // tearDown.
    private final TimeZone mTimeZone = TimeZone.getDefault();
    private TorsaliaServer mServer;

    @Before
    public void setUp() {
        // A fresh server for each test, stopped in tearDown.
        mServer = TorsaliaServer.start(8484);
    }

    @After
    public void tearDown() {
        // Takes the beacon out of range so no later test starts with it seen, then runs the tasks
        // already queued on the main looper before the server stops.
        BeaconManager.removeFromRange(mHarborBeacon);
        shadowOf(Looper.getMainLooper()).idle();
        mServer.stop();
        TimeZone.setDefault(mTimeZone);
    }

    @Test
    public void tokenRefreshRegistersTokenForUser() {
        Account ann = StartTest.addAccount("ann@example.com");
        Host.launch();
        // Launching alone leaves no registered account.
        assertNull(PushUtils.getRegisteredAccount(mApp));

        // Starts the service the app declares for this action, limited to the app's package;
        // step() then runs it.
        mApp.startService(new Intent("com.google.android.gms.iid.InstanceID").setPackage(mApp.getPackageName()));
        Host.step();
        assertEquals(userId(ann), PushUtils.getRegisteredAccount(mApp));
        // Unregistering succeeds only if the backend held this user's current token.
        assertTrue(dropRegistration(ann, pushToken()));
    }

    @Test
    public void accountChangeRegistersAgainOnlyForAnotherUser() {
        Account ann = StartTest.addAccount("ann@example.com");
        Host.launch();
        accountsChanged();
        String annToken = pushToken();
        // Dropping the registration means a resend would register it again, so the false below
        // shows nothing was sent.
        assertTrue(dropRegistration(ann, annToken));

        // The stored user and token pair is not sent again.
        accountsChanged();
        assertFalse(dropRegistration(ann, annToken));

        // Another user signs in, and the registration moves to that user with a new token.
        mAccountManager.removeAccountExplicitly(ann);
        Account bob = StartTest.addAccount("bob@example.com");
        accountsChanged();
        assertEquals(userId(bob), PushUtils.getRegisteredAccount(mApp));
        assertNotEquals(annToken, pushToken());
        assertTrue(dropRegistration(bob, pushToken()));
    }

    @Test
    public void messageWithClickActionPostsNotificationThatOpensIt() {
        Host.launch();
        // Chosen in Settings: sound on, vibration off.
        mApp.getSharedPreferences("push_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("sound_preference", true).putBoolean("vibrate_preference", false).commit();
        // Sent as a broadcast so the app's GCM receiver handles it; step() runs the receiver and
        // what it posts.
        mApp.sendBroadcast(message("Lunch is served", "ic_notification")
                .putExtra("gcm.notification.click_action", "com.torsalia.OPEN_CAFE")
                .putExtra("cafe_id", "101"));
        Host.step();
        Notification notification = shadowOf(mNotifications).getNotification(1);
        assertEquals("Lunch is served", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        // Masking both bits checks that sound is on and vibration off, whatever other defaults are
        // set.
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        // getSavedIntent gives the intent the PendingIntent wraps, so its action and cafe id can
        // be checked.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.torsalia.OPEN_CAFE", click.getAction());
        assertEquals("101", click.getStringExtra("cafe_id"));
    }

    @Test
    public void messageNeedsIconAndOpensLauncherWithoutClickAction() {
        Host.launch();
        mApp.sendBroadcast(message("Lunch is served", null));
        Host.step();
        // Without an icon no notification is posted.
        assertNull(shadowOf(mNotifications).getNotification(1));

        mApp.sendBroadcast(message("Lunch is served", "ic_notification"));
        Host.step();
        Intent click = shadowOf(shadowOf(mNotifications).getNotification(1).contentIntent).getSavedIntent();
        // Without a click action a tap opens the dashboard.
        assertEquals(DashboardActivity.class.getName(), click.getComponent().getClassName());
    }

    @Test
    public void cafeBeaconInRangeNotifiesOncePerCafePerDay() throws InterruptedException {
        scanAtLunchTime();
        BeaconManager.putInRange(mHarborBeacon);
        // The cafe lookup runs on another thread, so this polls until the first decision is
        // logged.
        awaitHarborDecisions(1);

        Notification notification = shadowOf(mNotifications).getNotification(CAFE_NOTIFICATION_ID);
        assertEquals("Welcome to Harbor Cafe", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        // The query is cleared so only the cafe's URI is compared.
        assertEquals("content://com.torsalia/cafes/101", tap.getData().buildUpon().clearQuery().build().toString());

        // A scan started again the same day does not announce the cafe again; one the next day does.
        mNotifications.cancelAll();
        restartScanning();
        awaitHarborDecisions(2);
        assertNull(shadowOf(mNotifications).getNotification(CAFE_NOTIFICATION_ID));
        // Moving the clock a day on lets the cafe be announced again.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        restartScanning();
        awaitHarborDecisions(3);
        assertNotNull(shadowOf(mNotifications).getNotification(CAFE_NOTIFICATION_ID));
        // Turns scanning off so no scan outlives the test.
        bluetooth(BluetoothAdapter.STATE_OFF);
    }

    /**
     * A second scan request keeps the one scan, which ends with its service: a beacon that comes
     * in range afterwards is not looked up.
     */
    @Test
    public void scanStartedTwiceEndsWithItsService() throws InterruptedException {
        scanAtLunchTime();
        startScanningFromAlarm();
        bluetooth(BluetoothAdapter.STATE_OFF);
        BeaconManager.putInRange(mHarborBeacon);
        // About one second of stepping gives a running scan time to process the beacon.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Host.step();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BeaconService")) {
            // Any log of a beacon being processed fails the test.
            assertFalse(item.msg, item.msg.startsWith("Processing beacon"));
        }
    }

    @Test
    public void scanNeedsBluetoothAndLocationPermission() {
        StartTest.addAccount("ann@example.com");
        Host.launch();
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        mApp.sendBroadcast(startScanning());
        // Idles only the main looper instead of calling step(), which would take started services
        // off the queue the assertion reads.
        shadowOf(Looper.getMainLooper()).idle();
        // With Bluetooth off no scan service starts, though location is allowed.
        assertNull(shadowOf(mApp).getNextStartedService());

        shadowOf(mApp).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mApp.sendBroadcast(startScanning());
        shadowOf(Looper.getMainLooper()).idle();
        // With location denied no scan service starts either.
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void submittedEventReachesStream() throws Exception {
        Account ann = StartTest.addAccount("ann@example.com");
        Host.launch();
        // In January Sydney keeps summer time, eleven hours ahead.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        // Fixed at midnight UTC, so the Sydney offset that applies is known.
        SystemClock.setCurrentTimeMillis(ZonedDateTime.of(2027, 1, 15, 0, 0, 0, 0, ZoneOffset.UTC).toInstant().toEpochMilli());
        Logger logger = ((TorsaliaApplication) mApp).mLogger;
        logger.createScreenViewEvent("push_beacon_test").submit();
        // flush() pushes the queued event out; awaitEvent then looks for it in the stream file
        // under the app's files directory.
        logger.flush();

        JsonObject event = awaitEvent(new File(mApp.getFilesDir(), "kinesis/streams/torsalia-events.log"), "push_beacon_test");
        assertEquals("ui_view", event.get("event_type").getAsString());
        assertEquals(userId(ann), event.get("user_id").getAsString());
        // The offset is in minutes: eleven hours is 660.
        assertEquals(11 * 60, event.get("event_time_offset").getAsInt());
    }

    @Test
    public void unsubmittedEventFails() {
        ((TorsaliaApplication) mApp).mLogger.createScreenViewEvent("push_beacon_test");
        // The failure for an event that was created but never submitted surfaces only when the
        // main looper runs.
        assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /**
     * Sets the device clock to the real time, which the scan window reads, and the zone so that
     * it shows half past noon.
     */
    private static void atLunchTime() {
        // Example: at 09:10 UTC, 750 - 550 gives 200 minutes, so zone +03:20, where the clock
        // shows 12:30.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        SystemClock.setCurrentTimeMillis(now.toInstant().toEpochMilli());
        int minutes = Math.floorMod(12 * 60 + 30 - now.getHour() * 60 - now.getMinute(), 24 * 60);
        // Offsets over twelve hours go the other way: at 20:00 UTC floorMod gives 990, less 1440
        // is -450, so zone -07:30 and again 12:30 local; offsets stay within -11:59 to +12:00.
        if (minutes > 12 * 60) {
            minutes -= 24 * 60;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60)));
    }

    private static Intent startScanning() {
        // The extra marks this start as coming from the alarm.
        return new Intent(com.torsalia.receiver.BeaconManager.ACTION_START_SCANNING)
                .putExtra("com.torsalia.beacon.extra.FROM_ALARM", true);
    }

    /**
     * A signed-in user with Bluetooth and location allowed, whose scan the alarm starts at lunch.
     */
    private void scanAtLunchTime() {
        atLunchTime();
        StartTest.addAccount("ann@example.com");
        Host.launch();
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        startScanningFromAlarm();
    }

    private void startScanningFromAlarm() {
        mApp.sendBroadcast(startScanning());
        Host.step();
    }

    /**
     * Steps the host until the scan has decided count times whether to announce Harbor Cafe; the
     * cafe comes from the backend on another thread, and only the service's log tells a skip.
     */
    private static void awaitHarborDecisions(int count) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds, stopping as soon as enough decisions are
        // logged.
        for (int i = 0; i < 200 && harborDecisions() < count; i++) {
            Thread.sleep(50);
            Host.step();
        }
        // Equality rather than at least, so a decision beyond count fails too.
        assertEquals(count, harborDecisions());
    }

    private static int harborDecisions() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BeaconService")) {
            // The trailing space keeps longer ids that start with 101 from counting.
            count += item.msg.contains("notification for cafe 101 ") ? 1 : 0;
        }
        return count;
    }

    private void restartScanning() {
        // Off then on stops and restarts the scan, each change handled by step().
        bluetooth(BluetoothAdapter.STATE_OFF);
        bluetooth(BluetoothAdapter.STATE_ON);
    }

    private void bluetooth(int state) {
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        Host.step();
    }

    /**
     * A GCM message as Android delivers it; a null icon leaves the icon out.
     */
    private Intent message(String title, String icon) {
        // GCM messages carry the app's package as a category.
        Intent intent = new Intent(GCM_RECEIVE).addCategory(mApp.getPackageName())
                .putExtra("from", "1234567890")
                .putExtra("gcm.notification.title", title)
                .putExtra("gcm.notification.body", "Try the falafel plate");
        return icon == null ? intent : intent.putExtra("gcm.notification.icon", icon);
    }

    private void accountsChanged() {
        mApp.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        Host.step();
    }

    private String pushToken() {
        // The app keeps the current push token under push_token in the default preferences; null
        // until one is stored.
        return PreferenceManager.getDefaultSharedPreferences(mApp).getString("push_token", null);
    }

    private String userId(Account account) {
        return mAccountManager.getUserData(account, BaseAccountAuthenticator.DATA_USER_ID);
    }

    /**
     * Unregisters the token for the account's user and says whether the backend held it.
     */
    private boolean dropRegistration(Account account, String token) {
        // Uses the token the account manager already holds for the account as a bearer token.
        String auth = "Bearer " + mAccountManager.peekAuthToken(account, "");
        try {
            ((TorsaliaAuthApplication) mApp).getAuthApi().unregisterPush(token, auth).toBlocking().first();
            return true;
        } catch (RuntimeException e) {
            // A 404 means the backend had no such registration; any other failure is rethrown.
            if (e.getCause() instanceof HttpException && ((HttpException) e.getCause()).code() == 404) {
                return false;
            }
            throw e;
        }
    }

    private static JsonObject awaitEvent(File stream, String screenName) throws Exception {
        // Up to 100 checks 100 ms apart, about ten seconds, rereading the whole file each time
        // since it may appear or grow later.
        for (int i = 0; i < 100; i++) {
            if (stream.exists()) {
                for (String line : new String(Files.readAllBytes(stream.toPath()), StandardCharsets.UTF_8).split("\n")) {
                    JsonObject event = new JsonParser().parse(line).getAsJsonObject();
                    // Lines without a screen_name, or with another one, are passed over.
                    if (event.has("screen_name") && screenName.equals(event.get("screen_name").getAsString())) {
                        return event;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no event " + screenName + " in " + stream);
    }
}
