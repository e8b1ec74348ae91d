/*
 * Builds analytics events tied to one Logger instance and routes each submitted event to a
 * publisher and to interceptors. Builder gathers the context, publisher, client and app details
 * and active-user provider, then calls the private constructor, which reads device dimensions,
 * form factor and IP address once. The create methods return inner-class events whose field
 * initializers copy that captured state. Callers chain setters and must call submit(), which goes
 * through log(). Publishing starts only after setEnabled(true), while interceptors see every
 * submitted event. Static helpers carry a referrer name and id between screens through Intent
 * extras or Uri query parameters.
 */
package com.torsalia.common.log;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.torsalia.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Creates analytics events and hands submitted events to a {@link LogPublisher}
 * (when enabled) and to any registered {@link LogInterceptor}s.
 */
public class Logger implements LoggerConstants
{
    /**
     * This is package-private so that SystemLogInterceptor writes under the same tag.
     */
    static final String TAG = Logger.class.getSimpleName();

    /**
     * These keys are shared by Intent extras and Uri query parameters, so getRefererName and
     * getRefererId read back whatever withReferer wrote, by either route.
     */
    public static final String KEY_REFERER_NAME = "referrer";
    public static final String KEY_REFERER_ID = "referrer_id";

    /**
     * Must be non-null once logging is enabled, because flush() and log() call it without a null
     * check.
     */
    private LogPublisher mLogPublisher;
    /**
     * Queried in every UserEvent constructor, so the user id is fixed when the event is created,
     * not when it is submitted. It must be set before any event is created.
     */
    private ActiveUserProvider mActiveUserProvider;
    /**
     * Device state is read once in the constructor and then copied into every UserEvent. Later
     * changes do not reach new events.
     */
    private final Point mDimensions;
    private final boolean mIsTablet;
    private final String mIpAddress;
    private final String mClientId;
    private final String mUserAgent;
    private String mAppName;
    private String mAppVersion;
    /**
     * Interceptors are called in insertion order on every logged event. Adding the same
     * interceptor twice makes it receive each event twice.
     */
    private List<LogInterceptor> mInterceptors = new ArrayList<>();
    /**
     * Starts as false, so nothing reaches the publisher until setEnabled(true) is called.
     * Interceptors are unaffected by this flag.
     */
    private boolean mEnabled;

    private Logger(final Context context,
                   final LogPublisher logPublisher,
                   final String clientId,
                   final String userAgent,
                   final String appVersion,
                   final String appName,
                   final ActiveUserProvider activeUserProvider)
    {
        this.mLogPublisher = logPublisher;

        this.mDimensions = DeviceUtils.getDimensions(context);
        this.mIsTablet = DeviceUtils.isTablet(context);
        this.mIpAddress = DeviceUtils.getIPAddress();
        this.mClientId = clientId;
        this.mUserAgent = userAgent;
        this.mAppVersion = appVersion;
        this.mAppName = appName;
        this.mActiveUserProvider = activeUserProvider;

        flush();
    }

    /**
     * Takes the screen and referrer names and ids from the Screen and marks the target type as
     * screen. The action type is already view from UiViewEvent.
     */
    public UiViewEvent createScreenViewEvent(final Screen screen)
    {
        return new UiViewEvent(screen).targetType(TARGET_TYPE_SCREEN);
    }

    public UiViewEvent createScreenViewEvent(final String screenName)
    {
        // Delegates with no referrer, so the referrer fields stay null.
        return createScreenViewEvent(screenName, null);
    }

    /**
     * Passes a null Screen, so no field comes from a Screen, then stores targetId as screen_name
     * rather than target_id. For example, ("deals", s) where s names "dashboard" with id "7" gives
     * screen_name deals, referrer_screen_name dashboard and referrer_screen_id 7.
     */
    public UiViewEvent createScreenViewEvent(final String targetId, final Screen referer)
    {
        UiViewEvent event = new UiViewEvent(null).targetType(TARGET_TYPE_SCREEN).screen(targetId);
        if (referer != null)
        {
            event.referrer(referer);
        }
        return event;
    }


    /**
     * Unlike view, share and search events, collection and motion events get no preset action
     * type, so callers set one with actionType().
     */
    public CollectionEvent createCollectionEvent(final Screen screen)
    {
        return new CollectionEvent(screen);
    }

    public ShareEvent createShareEvent(final Screen screen)
    {
        return new ShareEvent(screen);
    }

    public MotionEvent createMotionEvent(final Screen screen)
    {
        return new MotionEvent(screen);
    }

    public SearchEvent createSearchEvent(final Screen screen)
    {
        return new SearchEvent(screen);
    }

    /**
     * The string is sent as-is in the lifecycle field. A LifecycleEvent is not a UiActionEvent, so
     * LogInterceptorAdapter drops it.
     */
    public LifecycleEvent createLifecycleEvent(final String lifecycle)
    {
        return new LifecycleEvent(lifecycle);
    }

    /**
     * Flush any events buffered in the logger.
     */
    public void flush()
    {
        // Skipped while logging is disabled. How and where records are sent is up to the
        // publisher.
        if (mEnabled)
        {
            Log.i(Logger.TAG, "Flushing analytics events");
            mLogPublisher.flush();
        }
    }

    /**
     * Reached only through Event.submit(). It calls the publisher first, then each interceptor
     * synchronously on the caller's thread. If an interceptor throws, the remaining interceptors
     * are skipped and submit() never removes the error callback.
     */
    private void log(final Event logEvent)
    {
        if (mEnabled)
        {
            mLogPublisher.submit(logEvent);
        }

        for (LogInterceptor interceptor : mInterceptors)
        {
            interceptor.log(logEvent);
        }
    }

    public void setEnabled(final boolean enabled)
    {
        this.mEnabled = enabled;
    }

    public void addLogInterceptor(final LogInterceptor logInterceptor)
    {
        this.mInterceptors.add(logInterceptor);
    }

    /**
     * Base of every event. Gson serializes the fields marked with SerializedName. Because this is
     * an inner class, instances exist only through a Logger, usually via its create methods.
     */
    public abstract class Event
    {
        @SerializedName("event_time")
        final long eventTime;
        /**
         * Holds the default time zone's offset at creation, in minutes. For example, at UTC-05:00
         * getOffset returns -18,000,000 ms, and dividing by 60,000 gives -300. Long division
         * truncates any partial minute.
         */
        @SerializedName("event_time_offset")
        final long eventTimeOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / DateUtils.MINUTE_IN_MILLIS;
        @SerializedName("event_type")
        final String eventType;
        /**
         * A random UUID per instance, so submitting the same object twice sends two records with
         * one event_id.
         */
        @SerializedName("event_id")
        final String eventId = UUID.randomUUID().toString();
        @SerializedName("event_version")
        final String eventVersion;

        private transient Runnable mErrorCallback;
        /**
         * new Handler() binds to the creating thread's Looper, so events must be created on a
         * thread that has one, such as the main thread; otherwise construction throws.
         */
        private transient Handler mHandler = new Handler();

        public Event(final String eventType, final String eventVersion)
        {
            this.eventVersion = eventVersion;
            this.eventTime = System.currentTimeMillis();
            this.eventType = eventType;

            // Makes sure submit() gets called for this event
            this.mErrorCallback = new Runnable()
            {
                // Built here, so its stack trace points to where the event was created rather than
                // to the message loop.
                private RuntimeException e = new RuntimeException("Event created without calling submit()");

                @Override
                public void run()
                {
                    throw e;
                }
            };
            // Posting queues the callback for a later turn of the message loop. If submit() has
            // not removed it by then, run() throws and crashes that thread. An event therefore has
            // to be created and submitted in the same turn on the same thread, for example inside
            // one click handler.
            this.mHandler.post(this.mErrorCallback);

        }

        /**
         * A second call logs the event again. removeCallbacks is then a no-op because the callback
         * is already gone.
         */
        public void submit()
        {
            log(this);
            this.mHandler.removeCallbacks(this.mErrorCallback);
        }
    }

    /**
     * Carries the user and device context plus the lifecycle string, sent as event type
     * app_lifecycle with version 2.
     */
    public class LifecycleEvent extends UserEvent
    {
        @SerializedName("lifecycle")
        String lifecycle;

        public LifecycleEvent(final String lifecycle)
        {
            super("app_lifecycle", "2");
            this.lifecycle = lifecycle;
        }
    }

    /**
     * Field initializers run after Event's constructor and copy the Logger's captured state, so
     * each event takes a snapshot at creation. The location, client version and URI fields are
     * always null, so a default Gson leaves them out of the JSON.
     */
    public abstract class UserEvent extends Event
    {
        @SerializedName("user_id")
        final String userId;
        @SerializedName("user_ip")
        final String ipAddress = mIpAddress;
        @SerializedName("user_tz")
        final String timezone = TimeZone.getDefault().getID();
        @SerializedName("location_lat")
        final String locationLat = null;
        @SerializedName("location_long")
        final String locationLong = null;
        @SerializedName("app_version")
        final String appVersion = mAppVersion;
        @SerializedName("app_name")
        final String appName = mAppName;
        @SerializedName("client_id")
        final String clientId = mClientId;
        @SerializedName("client_platform")
        final String clientPlatform = "android";
        @SerializedName("client_type")
        final String clientType = "app";
        @SerializedName("client_version")
        final String clientVersion = null;
        @SerializedName("client_useragent")
        final String clientUserAgent = mUserAgent;
        @SerializedName("client_uri")
        final String clientUri = null;
        @SerializedName("client_referrer_uri")
        final String clientReferrerUri = null;
        @SerializedName("device_model")
        final String deviceModel = Build.MODEL;
        /**
         * Serialized as the literal string tablet or phone, decided by the flag read once in the
         * Logger constructor.
         */
        @SerializedName("device_form")
        final String deviceForm = mIsTablet ? "tablet" : "phone";
        @SerializedName("device_width")
        final int deviceWidth = mDimensions.x;
        @SerializedName("device_height")
        final int deviceHeight = mDimensions.y;
        @SerializedName("os_type")
        final String osType = "android";
        @SerializedName("os_version")
        final String osVersion = Build.VERSION.RELEASE;

        public UserEvent(final String eventType, final String eventVersion)
        {
            super(eventType, eventVersion);
            // Assigned after all field initializers have run. A null user from the provider is
            // simply omitted by a default Gson.
            this.userId = mActiveUserProvider.getActiveUser();
        }
    }

    /**
     * T is the concrete subclass, so the setters below return that type and chains such as
     * createShareEvent(s).screenPage(p).shareProvider(x) compile. The casts are unchecked and rely
     * on each subclass naming itself as T.
     */
    public abstract class UiEvent<T extends UiEvent<T>> extends UserEvent
    {
        @SerializedName("screen_name")
        String screenName;
        @SerializedName("screen_id")
        String screenId;
        @SerializedName("screen_page")
        String screenPage;
        @SerializedName("referrer_screen_name")
        String referrerScreenName;
        @SerializedName("referrer_screen_id")
        String referrerScreenId;
        @SerializedName("referrer_screen_page")
        String referrerScreenPage;

        public UiEvent(final String eventType, final String eventVersion, final Screen screen)
        {
            super(eventType, eventVersion);
            // With a null Screen, all screen and referrer fields start as null. screenPage and
            // referrerScreenPage never come from a Screen, so they must be set with the setters.
            if (screen != null)
            {
                this.screenName = screen.getScreenName();
                this.screenId = screen.getScreenId();
                this.referrerScreenName = screen.getReferrerName();
                this.referrerScreenId = screen.getReferrerId();
            }

        }

        public T screen(final String screenName)
        {
            this.screenName = screenName;
            return (T) this;
        }

        public T screenId(final String screenId)
        {
            this.screenId = screenId;
            return (T) this;
        }

        public T screenPage(final String screenPage)
        {
            this.screenPage = screenPage;
            return (T) this;
        }

        public T referrer(final String referrerScreenName)
        {
            this.referrerScreenName = referrerScreenName;
            return (T) this;
        }

        /**
         * Sets both the name and the id from the Screen. The Screen must be non-null, unlike the
         * Screen-taking withReferer helpers, which accept null.
         */
        public T referrer(final Screen screen)
        {
            return referrer(screen.getScreenName()).referrerId(screen.getScreenId());
        }

        public T referrerId(final String referrerScreenId)
        {
            this.referrerScreenId = referrerScreenId;
            return (T) this;
        }

        public T refererPage(final String referrerScreenPage)
        {
            this.referrerScreenPage = referrerScreenPage;
            return (T) this;
        }
    }

    public abstract class UiActionEvent<T extends UiEvent<T>> extends UiEvent<T>
    {
        @SerializedName("action_type")
        String actionType;
        @SerializedName("target_type")
        String targetType;
        @SerializedName("target_id")
        String targetId;

        /**
         * Uses the event type ui_action with version 2, for subclasses that do not pass their own
         * type.
         */
        public UiActionEvent(final Screen screen)
        {
            super("ui_action", "2", screen);
        }

        public UiActionEvent(final String eventType, final String eventVersion, final Screen screen)
        {
            super(eventType, eventVersion, screen);
        }

        public T actionType(final String actionType)
        {
            this.actionType = actionType;
            return (T) this;
        }

        public T targetType(final String targetType)
        {
            this.targetType = targetType;
            return (T) this;
        }

        public T targetId(final String targetId)
        {
            this.targetId = targetId;
            return (T) this;
        }
    }

    public class UiViewEvent extends UiActionEvent<UiViewEvent>
    {

        public UiViewEvent(Screen screen)
        {
            super("ui_view", "2", screen);
            // Every view event starts with action type view. createScreenViewEvent also sets the
            // target type to screen.
            actionType(ACTION_TYPE_VIEW);
        }
    }

    public class MotionEvent extends UiActionEvent<MotionEvent>
    {
        public MotionEvent(Screen screen)
        {
            super("ui_motion", "2", screen);
        }
    }

    public class CollectionEvent extends UiActionEvent<CollectionEvent>
    {
        @SerializedName("collection_ids")
        String[] collectionIds;

        public CollectionEvent(Screen screen)
        {
            super("ui_collection", "2", screen);
        }

        /**
         * A null list leaves any earlier ids in place. Otherwise the list is copied into a new
         * array, so later edits to the list do not change the event.
         */
        public CollectionEvent collectionIds(List<String> collectionIds)
        {
            if (collectionIds != null)
            {
                this.collectionIds = collectionIds.toArray(new String[collectionIds.size()]);
            }
            return this;
        }

        /**
         * Stores the given array itself, so later writes to that array do show up. Called with no
         * arguments, it stores an empty array, which serializes as an empty JSON array rather than
         * being omitted.
         */
        public CollectionEvent collectionIds(String... collectionIds)
        {
            this.collectionIds = collectionIds;
            return this;
        }
    }

    public class ShareEvent extends UiActionEvent<ShareEvent>
    {
        @SerializedName("share_provider")
        String shareProvider;

        public ShareEvent(Screen screen)
        {
            super("ui_share", "2", screen);
            actionType(ACTION_TYPE_SHARE);
        }

        public ShareEvent shareProvider(final String shareProvider)
        {
            this.shareProvider = shareProvider;
            return this;
        }
    }

    public class SearchEvent extends UiActionEvent<SearchEvent>
    {
        @SerializedName("search_keywords")
        String searchKeywords;

        public SearchEvent(Screen screen)
        {
            super("ui_search", "2", screen);
            actionType(ACTION_TYPE_SEARCH);
        }

        /**
         * Returns void, so it must end a chain or be called as a separate statement.
         */
        public void searchKeywords(final String searchKeywords)
        {
            this.searchKeywords = searchKeywords;
        }
    }

    /**
     * submit() is called synchronously from Event.submit() on the caller's thread.
     * KinesisLogPublisher moves its work to background threads.
     */
    public interface LogPublisher
    {
        void submit(final Event logEvent);

        void flush();
    }

    /**
     * Called in every UserEvent constructor, on the thread that creates the event.
     */
    public interface ActiveUserProvider
    {
        String getActiveUser();
    }

    /**
     * build() passes every value through without checks. The publisher and the active-user
     * provider carry the requirements noted on the matching Logger fields.
     */
    public static class Builder
    {
        private LogPublisher mLogPublisher;
        private Context mContext;
        private String mClientId;
        private String mUserAgent;
        private String mAppVersion;
        private String mAppName;
        private ActiveUserProvider mActiveUserProvider;

        public Builder(final Context context)
        {
            this.mContext = context;
        }

        public Builder logPublisher(final LogPublisher logPublisher)
        {
            this.mLogPublisher = logPublisher;
            return this;
        }

        public Builder clientId(final String clientId)
        {
            this.mClientId = clientId;
            return this;
        }

        public Builder appName(final String appName)
        {
            this.mAppName = appName;
            return this;
        }

        public Builder appVersion(final String appVersion)
        {
            this.mAppVersion = appVersion;
            return this;
        }

        public Builder userAgent(final String userAgent)
        {
            this.mUserAgent = userAgent;
            return this;
        }

        public Builder activeUserProvider(final ActiveUserProvider activeUserProvider)
        {
            this.mActiveUserProvider = activeUserProvider;
            return this;
        }

        /**
         * Each call creates a separate Logger with its own enabled flag and its own interceptor
         * list, both starting empty and disabled.
         */
        public Logger build()
        {
            return new Logger(this.mContext,
                              this.mLogPublisher,
                              this.mClientId,
                              this.mUserAgent,
                              this.mAppVersion,
                              this.mAppName,
                              this.mActiveUserProvider);
        }

    }

    /* Referer Helpers */

    public static String getRefererName(final Uri data)
    {
        // Returns null for a null Uri or when the parameter is absent. A null Uri is checked
        // first, so it never throws.
        return data != null ? data.getQueryParameter(KEY_REFERER_NAME) : null;
    }

    public static String getRefererName(final Intent intent)
    {
        // When the extra key exists it wins over the data Uri, even if its value is null. The Uri
        // is consulted only when there is no such extra.
        return intent == null ? null :
                intent.hasExtra(KEY_REFERER_NAME) ? intent.getStringExtra(KEY_REFERER_NAME)
                        : getRefererName(intent.getData());
    }

    public static String getRefererId(final Uri data)
    {
        return data != null ? data.getQueryParameter(KEY_REFERER_ID) : null;
    }

    public static String getRefererId(final Intent intent)
    {
        return intent == null ? null :
                intent.hasExtra(KEY_REFERER_ID) ? intent.getStringExtra(KEY_REFERER_ID)
                        : getRefererId(intent.getData());
    }


    public static Uri withReferer(final Uri data, final String referrerName)
    {
        return withReferer(data, referrerName, null);
    }

    /**
     * data must be non-null. A null name or id is skipped. appendQueryParameter adds rather than
     * replaces, so tagging a Uri that already has a referrer yields two values, and getRefererName
     * returns the first one.
     */
    public static Uri withReferer(final Uri data, final String referrerName, final String referrerId)
    {
        Uri.Builder builder = data.buildUpon();
        if (referrerName != null)
        {
            builder.appendQueryParameter(KEY_REFERER_NAME, referrerName);
        }
        if (referrerId != null)
        {
            builder.appendQueryParameter(KEY_REFERER_ID, referrerId);
        }
        return builder.build();
    }

    public static Uri withReferer(final Uri data, final Screen referrer)
    {
        // A null Screen returns data unchanged.
        return referrer != null ? withReferer(data, referrer.getScreenName(), referrer.getScreenId()) : data;
    }

    public static Intent withReferer(final Intent intent, final Screen referrer)
    {
        // A null Screen returns the intent unchanged.
        return referrer != null ? withReferer(intent, referrer.getScreenName(), referrer.getScreenId()) : intent;
    }

    /**
     * Appends referrerName and referrerId to an Intent.
     * If the Intent is a View Intent, this is accomplished by adding these params to its data Uri
     * Otherwise, these are added as extras in the Intent.
     */
    public static Intent withReferer(final Intent intent, final String referrerName, final String referrerId)
    {
        // Only a VIEW intent that has data gets query parameters, so the referrer travels inside
        // the Uri. For example, a VIEW intent with name "dashboard" ends up with
        // referrer=dashboard appended to its data.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null)
        {
            intent.setData(withReferer(intent.getData(), referrerName, referrerId));
        }
        else
        {
            if (referrerName != null)
            {
                intent.putExtra(KEY_REFERER_NAME, referrerName);
            }
            if (referrerId != null)
            {
                intent.putExtra(KEY_REFERER_ID, referrerId);
            }
        }
        // Returns the same Intent it changed, for chaining.
        return intent;
    }
}
