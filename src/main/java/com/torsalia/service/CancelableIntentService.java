package com.torsalia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Works like IntentService: intents are handled one at a time on a worker thread and the service
 * stops when the queue is empty. An intent with the int extra EXTRA_REQUEST_ID replaces the queued
 * one with the same id that has not started yet; intents without it are never dropped.
 */
public abstract class CancelableIntentService extends Service {
  private static final String EXTRA_REQUEST_ID = "com.torsalia.internal.extra.REQUEST_ID";

  private final String mName;
  private Looper mServiceLooper;
  // Two handlers on one looper keep the arrival order, and removeMessages on the request handler
  // can only reach intents that carry a request id (its message what).
  private ServiceHandler mServiceHandler;
  private ServiceHandler mRequestHandler;

  private final class ServiceHandler extends Handler {
    ServiceHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      onHandleIntent((Intent) msg.obj);
      // Stops only when no newer start arrived, as IntentService does.
      stopSelf(msg.arg1);
    }
  }

  public CancelableIntentService(String name) {
    mName = name;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    HandlerThread thread = new HandlerThread("CancelableIntentService[" + mName + "]");
    thread.start();
    mServiceLooper = thread.getLooper();
    mServiceHandler = new ServiceHandler(mServiceLooper);
    mRequestHandler = new ServiceHandler(mServiceLooper);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    ServiceHandler handler = mServiceHandler;
    int what = 0;
    // A null intent goes to the plain queue and reaches onHandleIntent as null.
    if (intent != null && intent.hasExtra(EXTRA_REQUEST_ID)) {
      handler = mRequestHandler;
      what = intent.getIntExtra(EXTRA_REQUEST_ID, 0);
      // Only queued messages are removed, and one already running finishes. The dropped start id
      // needs no stopSelf of its own, because stopSelf(n) stops once n is the newest start id.
      handler.removeMessages(what);
    }
    handler.sendMessage(handler.obtainMessage(what, startId, 0, intent));
    // If the process is killed, the service is not restarted and queued intents are lost.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    // Messages still queued are dropped, and the one being handled runs to its end.
    mServiceLooper.quit();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // The service is started, never bound.
    return null;
  }

  /**
   * Runs on the worker thread, one intent at a time.
   */
  protected abstract void onHandleIntent(Intent intent);
}
