/*
 * Tracks page-by-page loading and routes results back through one process-wide Handler keyed by a
 * paginator ID. A copy passed through a Parcel can therefore report to whichever live instance is
 * registered under that ID. A client registers a Callback and calls paginate, which sets a request
 * ID and fires onPaginationRequest. A copy holding that request ID later calls sendResult or
 * sendError, which post a Message to the shared handler. The handler stores the last success per
 * ID and forwards it to the registered Paginator, which accepts it only if the request ID matches
 * its pending one.
 */
package com.torsalia.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Paginator implements Parcelable {
  /**
   * Created on class load with the no-argument Handler constructor, so it uses the looper of
   * whichever thread first loads Paginator.
   */
  private static final PaginationHandler PAGINATION_HANDLER = new PaginationHandler();
  private static final int PAGINATION_SUCCESS = 0;
  private static final int PAGINATION_ERROR = 1;
  
  public static Creator<Paginator> CREATOR = new Creator<Paginator>() {
    @Override
    public Paginator createFromParcel(Parcel source) {
      return new Paginator(source);
    }

    @Override
    public Paginator[] newArray(int size) {
      return new Paginator[size];
    }
  };
  
  private int mPage = 1;
  private boolean mIsFinished;
  private boolean mIsStarted;
  /**
   * Non-null while a request is outstanding; replies carrying any other request ID are ignored.
   */
  private String mRequestId;
  private String mPaginatorId;
  private Callback mCallback;
  /**
   * Written to the Parcel, so every copy sends to the same shared handler.
   */
  private Messenger mMessenger;
  
  public static class InvalidPaginatorException extends RuntimeException {
    InvalidPaginatorException(Throwable cause) {
      super(cause);
    }
  }
  
  /**
   * Serializable so it can travel in the message Bundle; the handler stamps id with the request
   * ID, as the sender never sets it.
   */
  public static class PaginationEvent implements Serializable {
    int page;
    boolean finished;
    String id;
  }
  
  public interface Callback {
    /**
     * Called when pagination has started.
     */
    void onPaginationRequest();

    /**
     * Called when pagination has completed (whether successful or unsuccessful)
     */
    void onPaginationComplete();
  }
  
  public Paginator(String id) {
    mPaginatorId = id;
    mMessenger = new Messenger(PAGINATION_HANDLER);
  }
  
  public int getPage() {
    return mPage;
  }
  
  public boolean isRequesting() {
    return mRequestId != null;
  }
  
  public boolean isFinished() {
    return mIsFinished;
  }

  public boolean isStarted() {
    return mIsStarted;
  }

  /**
   * Marks the paginator started even when no request is issued. A request needs no pending
   * request, no finish and a registered callback, so two calls before a result produce one
   * request.
   */
  public Paginator paginate() {
    mIsStarted = true;
    
    if (!isRequesting() && !isFinished() && mCallback != null) {
      mRequestId = UUID.randomUUID().toString();
      mCallback.onPaginationRequest();
    }
    
    return this;
  }

  /**
   * Reset the Paginator to its initial state
   */
  public Paginator reset() {
    // Clearing the request ID makes any late reply to the old request be ignored.
    mRequestId = null;
    mPage = 1;
    mIsFinished = false;
    mIsStarted = false;
    
    return this;
  }
  
  /**
   * Stamps this instance's mRequestId, so it must be called on a copy taken after paginate.
   */
  public void sendResult(int page, boolean isFinished) {
    PaginationEvent event = new PaginationEvent();
    event.page = page;
    event.finished = isFinished;
    
    sendMessage(true, event);
  }
  
  public void sendError() {
    sendMessage(false, null);
  }
  
  private void sendMessage(boolean success, PaginationEvent event) {
    Message msg = Message.obtain();
    msg.what = success ? PAGINATION_SUCCESS : PAGINATION_ERROR;
    Bundle data = new Bundle();
    data.putString("id", mPaginatorId);
    data.putString("requestId", mRequestId);
    data.putSerializable("event", event);
    msg.setData(data);
    
    try {
      mMessenger.send(msg);
    } catch (RemoteException e) {
      // The Messenger wraps a Handler, and a send failure is rethrown unchecked.
      throw new InvalidPaginatorException(e);
    }
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; booleans travel as 1 or 0.
   */
  private Paginator(Parcel source) {
    mPaginatorId = source.readString();
    mPage = source.readInt();
    mIsFinished = source.readInt() > 0;
    mIsStarted = source.readInt() > 0;
    mRequestId = source.readString();
    mMessenger = source.readParcelable(Messenger.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mPaginatorId);
    dest.writeInt(mPage);
    dest.writeInt(mIsFinished ? 1 : 0);
    dest.writeInt(mIsStarted ? 1 : 0);
    dest.writeString(mRequestId);
    dest.writeParcelable(mMessenger, 0);
  }

  public Paginator register(Callback callback) {
    return register(callback, false);
  }

  /**
   * Register a pagination callback
   *
   * @param callback The callback to register
   * @param replay Whether to immediately replay the most recently received pagination state
   */
  public Paginator register(Callback callback, boolean replay) {
    // One callback per paginator; a later register replaces it.
    mCallback = callback;
    PAGINATION_HANDLER.register(mPaginatorId, this, replay);

    return this;
  }

  public Paginator unregister() {
    mCallback = null;
    // Removes by ID, so it also drops a different Paginator registered later under the same ID.
    PAGINATION_HANDLER.unregister(mPaginatorId);
    
    return this;
  }
  
  private void onError(String requestId) {
    // Make sure we're still waiting for this request
    if (mRequestId != null && mRequestId.equals(requestId)) {
      mRequestId = null;
      mCallback.onPaginationComplete();
    }
  }
  
  private void onSuccess(PaginationEvent event) {
    if (mRequestId != null && mRequestId.equals(event.id)) {
      // A success completes the request only if it is finished or reports a new page. For example,
      // at page 2 an unfinished event for page 2 is ignored, while page 3 advances to 3 and clears
      // the request.
      if (event.finished || mPage != event.page) {
        mPage = event.page;
        mIsFinished = event.finished;
        mRequestId = null;
        mCallback.onPaginationComplete();
      }
    }
  }
  
  static class PaginationHandler extends Handler {
    private Map<String, Paginator> mPaginators = new HashMap<>();
    private Map<String, PaginationEvent> mPaginationState = new HashMap<>();
    
    @Override
    public void handleMessage(Message msg) {
      Bundle data = msg.getData();
      String id = data.getString("id");
      String requestId = data.getString("requestId");
      Paginator paginator = mPaginators.get(id);

      // Errors are not stored, so they are never replayed.
      if (msg.what == PAGINATION_ERROR) {
        if (paginator != null) {
          paginator.onError(requestId);
        }
      } else {
        PaginationEvent event = (PaginationEvent)data.getSerializable("event");
        event.id = requestId; // Tag the event with the request it answers
        // Stored even when no paginator is registered, so a later register with replay can catch
        // up.
        mPaginationState.put(id, event);
        
        if (paginator != null) {
          paginator.onSuccess(event);
        }
      }
    }

    /**
     * Register a Paginator
     *
     * @param id The paginator's id
     * @param paginator The paginator to register
     * @param replay Whether to immediately replay the most recently received pagination state
     */
    public void register(String id, Paginator paginator, boolean replay) {
      Paginator previous = mPaginators.put(id, paginator);

      // Immediately "replay" the most recently received response if possible
      if (previous != paginator) {
        PaginationEvent lastEvent = mPaginationState.get(id);
        if (replay && lastEvent != null) {
          paginator.onSuccess(lastEvent);
        }
      }
    }

    public void unregister(String id) {
      mPaginators.remove(id);
    }
  }
}
