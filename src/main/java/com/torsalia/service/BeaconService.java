/*
 * Runs as a sticky background service that watches for beacons in two ways, by Eddystone scanning
 * and by monitoring one fixed region. For each newly seen beacon it looks up a cafe through the
 * API and posts one high-priority notification, with wearable pages for main and side dishes.
 * onStartCommand builds the BeaconManager, whose connect callback onServiceReady starts both
 * scans. Every sighting goes through processBeacon, which uses two ID sets so a beacon is fetched
 * until it succeeds or fails for a non-network reason, then skipped for the rest of the service's
 * life.
 */
package com.torsalia.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.eddystone.Eddystone;
import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.api.TorsaliaApi;
import com.torsalia.common.api.ResponseError;
import com.torsalia.common.log.Logger;
import com.torsalia.model.Cafe;
import com.torsalia.model.CafeMeal;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.util.BeaconUtils;
import com.torsalia.util.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * A simple service that listens for specified beacons.
 */
public class BeaconService extends Service implements
    BeaconManager.EddystoneListener, BeaconManager.MonitoringListener, BeaconManager.ServiceReadyCallback {
  private static final String TAG = BeaconService.class.getSimpleName();
  private final static String BEACON_ID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";
  /**
   * Shared by startMonitoring and stopMonitoring so both refer to the same region; major and minor
   * are passed as null.
   */
  private final static Region BEACON_REGION =
      new Region("Cafe Region", UUID.fromString(BEACON_ID), null, null);
  /**
   * Request dates are formatted as year-month-day in the device's default time zone.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

  /**
   * A single fixed ID, so each new cafe notification replaces the previous one instead of
   * stacking.
   */
  private static final int CAFE_NOTIFICATION_ID = 215512;
  /**
   * Background scanning runs for 3000 ms, then waits 10000 ms, a 13-second cycle.
   */
  private static final long BACKGROUND_SCAN_PERIOD = 3 * 1000;
  private static final long BACKGROUND_WAIT_PERIOD = 10 * 1000;
  /**
   * How long a beacon whose lookup hit a network error stays blocked in mProcessingBeacons before
   * a sighting may fetch it again.
   */
  private static final long DELAY_REPROCESS = 60 * 1000; // 1 minute

  /**
   * Set in onCreate by the application component; null before that.
   */
  @Inject TorsaliaApi mTorsaliaApi;
  @Inject Logger mLogger;

  /**
   * Handle from startEddystoneScanning that onDestroy passes back to stop that scan.
   */
  private String mScanId;
  private BeaconManager mBeaconManager;
  /**
   * Beacons whose lookup ended with a cafe, a null result or a non-network error; never cleared
   * while the service lives.
   */
  private Set<String> mProcessedBeacons = new HashSet<>();
  /**
   * Beacons with a request in flight or waiting out DELAY_REPROCESS, so repeated sightings from
   * either listener don't start duplicate requests.
   */
  private Set<String> mProcessingBeacons = new HashSet<>();
  /**
   * Created during construction, which for a Service is on the main thread, so delayed callbacks
   * run there too.
   */
  private Handler mHandler = new Handler();
  /**
   * Holds every API subscription so onDestroy can cancel lookups still pending.
   */
  private CompositeSubscription mSubscriptions = new CompositeSubscription();

  @Override
  public void onCreate() {
    super.onCreate();

    TorsaliaApplication.get(this).component().inject(this);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.e(TAG, "Service started");

    // The first start command builds and connects the BeaconManager; later ones find it scanning.
    if (mBeaconManager == null) {
      mBeaconManager = new BeaconManager(this);
      mBeaconManager.setBackgroundScanPeriod(BACKGROUND_SCAN_PERIOD, BACKGROUND_WAIT_PERIOD);
      mBeaconManager.setMonitoringListener(this);
      mBeaconManager.setEddystoneListener(this);
      mBeaconManager.connect(this);
    }

    // START_STICKY lets the system restart the service after it is killed; the intent argument is
    // unused, so a null intent on restart is harmless.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Scans stop before the disconnect; pending API results and delayed retries are then dropped
    // so none touch the sets or post after destruction.
    mBeaconManager.stopMonitoring(BEACON_REGION);
    mBeaconManager.stopEddystoneScanning(mScanId);
    mBeaconManager.disconnect();
    mSubscriptions.unsubscribe();
    mHandler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onServiceReady() {
    Log.i(TAG, "Beacon service ready");

    // Scanning starts only once the manager is connected.
    mScanId = mBeaconManager.startEddystoneScanning();
    mBeaconManager.startMonitoring(BEACON_REGION);
  }

  @Override
  public void onEddystonesFound(List<Eddystone> beacons) {
    for (Eddystone beacon : beacons) {
      String id = BeaconUtils.getBeaconId(beacon);
      processBeacon(id);
    }
  }

  @Override
  public void onEnteredRegion(Region region, List<Beacon> beacons) {
    // Region entries take the same path as Eddystone sightings, so a beacon reported by both is
    // looked up once.
    for (Beacon beacon : beacons) {
      String id = BeaconUtils.getBeaconId(beacon);
      processBeacon(id);
    }
  }

  /**
   * The ID enters mProcessingBeacons before the request and leaves it only when the result or
   * error is handled. For example, a beacon reported in three consecutive scans while its request
   * is pending triggers one request.
   */
  private void processBeacon(String beaconId) {
    if (com.torsalia.receiver.BeaconManager.isValidTime()
      && !mProcessedBeacons.contains(beaconId)
      && !mProcessingBeacons.contains(beaconId)
      ) {
      mProcessingBeacons.add(beaconId);
      Log.i(TAG, String.format("Processing beacon %s", BeaconUtils.getBeaconInfo(beaconId)));
      // The call runs on the IO scheduler and its result arrives on the main thread, so set
      // updates here never overlap with the handler's delayed removal.
      mSubscriptions.add(mTorsaliaApi.getCafeByBeacon(beaconId, DATE_FORMAT.format(new Date()))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              (cafe) -> {
                // A null cafe posts nothing, but the beacon is still marked processed so it is not
                // queried again.
                if (cafe != null) {
                  createCafeNotification(cafe, beaconId);
                }
                mProcessedBeacons.add(beaconId);
                mProcessingBeacons.remove(beaconId);
              },
              (e) -> {
                ResponseError error = ResponseError.from(e);
                Log.e(TAG, "Error fetching cafe for " + beaconId, error);

                // Allow processing the beacon again in the future if we failed due to a network error
                if (error.isNetworkError()) {
                  // The ID stays blocked for one minute, so sightings in that time are ignored;
                  // after that it is in neither set and the next sighting retries.
                  mHandler.postDelayed(() -> {
                    mProcessingBeacons.remove(beaconId);
                  }, DELAY_REPROCESS);
                } else {
                  // Any other error is final for this beacon.
                  mProcessedBeacons.add(beaconId);
                  mProcessingBeacons.remove(beaconId);
                }
              }
          ));
    }
  }

  @Override
  public void onExitedRegion(Region region) {
    Log.i(TAG, "Exited iBeacon range");
  }

  /**
   * Skips cafes that PrefUtils says were already notified, and marks the cafe shown only after
   * posting, so a failure before notify leaves it eligible.
   */
  private void createCafeNotification(Cafe cafe, String beaconId) {
    if (!PrefUtils.shouldShowCafeNotification(this, cafe.cafeId)) {
      Log.i(TAG, "Skipping notification for cafe " + cafe.cafeId + " [beaconId=" + beaconId + "] (already shown today)");
      return;
    }

    Log.i(TAG, "Creating notification for cafe " + cafe.cafeId + " [beaconId=" + beaconId + "]");

    String title = getString(R.string.welcome_cafe, cafe.name);
    // The featured meal arrives as HTML and becomes the styled body for both collapsed and
    // expanded views.
    Spanned summary = Html.fromHtml(cafe.getFeaturedMeal(this));

    // Open the cafe's detail when the notification is tapped
    Uri uri = TorsaliaContract.Cafes.buildCafeUri(cafe.cafeId, beaconId);
    // Adds referer data naming the notification screen and the beacon to the URI that the tap
    // opens.
    uri = Logger.withReferer(uri, Logger.SCREEN_CAFE_NOTIFICATION, beaconId);
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, uri), 0);

    // Meal names are grouped by type, one blank line apart, and meals of any other type are
    // dropped. For example, mains A and B with side C give mains "A\n\nB" and sides "C".
    SpannableStringBuilder mains = new SpannableStringBuilder();
    SpannableStringBuilder sides = new SpannableStringBuilder();
    if (cafe.meals != null) {
      for (CafeMeal meal : cafe.meals) {
        if (CafeMeal.MEAL_TYPE_MAIN.equals(meal.type)) {
          if (!TextUtils.isEmpty(mains)) mains.append("\n\n");
          mains.append(Html.fromHtml(meal.name));
        } else if (CafeMeal.MEAL_TYPE_SIDE.equals(meal.type)) {
          if (!TextUtils.isEmpty(sides)) sides.append("\n\n");
          sides.append(Html.fromHtml(meal.name));
        }
      }
    }
    
    // Wearable-only pages: each is attached below as an extra page of the main notification, with
    // its own background.
    Notification mainDishes = new NotificationCompat.Builder(this)
        .setContentTitle(getString(R.string.cafe_dish_main))
        .extend(new NotificationCompat.WearableExtender()
          .setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.main_entree)))
        .setStyle(new NotificationCompat.BigTextStyle()
          .bigText(mains))
        .build();

    Notification sideDishes = new NotificationCompat.Builder(this)
        .setContentTitle(getString(R.string.cafe_dish_side))
        .extend(new NotificationCompat.WearableExtender()
          .setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.main_side)))
        .setStyle(new NotificationCompat.BigTextStyle()
          .bigText(sides))
        .build();

    // DEFAULT_ALL with setOnlyAlertOnce(false) makes each post under the same ID sound and vibrate
    // again.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_notification)
        .setColor(getResources().getColor(R.color.primary))
        .setContentTitle(title)
        .setAutoCancel(true)
        .setOnlyAlertOnce(false)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setDefaults(Notification.DEFAULT_ALL)
        .setStyle(new NotificationCompat.BigTextStyle()
            .bigText(summary))
        .setContentText(summary)
        .extend(new NotificationCompat.WearableExtender()
            .setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.main_cafe))
            .addPage(mainDishes)
            .addPage(sideDishes));

    builder.setContentIntent(contentIntent);
    NotificationManagerCompat.from(this).notify(CAFE_NOTIFICATION_ID, builder.build());
    // Recorded as a screen view with the cafe as screen and the beacon as referrer.
    mLogger.createScreenViewEvent(Logger.SCREEN_CAFE_NOTIFICATION)
        .screenId(cafe.cafeId)
        .referrerId(beaconId)
        .submit();

    PrefUtils.markCafeNotificationShown(this, cafe.cafeId);
  }
}
