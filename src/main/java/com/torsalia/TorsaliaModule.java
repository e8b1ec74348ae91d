/*
 * Supplies the application context and the app-wide SyncManager, Logger, ImageLoader and
 * LocationManager, each built from that context. Every provider except the context is @Singleton,
 * so the component calls it at most once and hands every later request the same object. The
 * context provider returns the one application passed to the constructor.
 */
package com.torsalia;

import android.content.Context;

import com.torsalia.common.image.GlideImageLoader;
import com.torsalia.common.image.ImageLoader;
import com.torsalia.common.log.KinesisLogPublisher;
import com.torsalia.common.log.Logger;
import com.torsalia.common.log.SystemLogInterceptor;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.sync.SyncManager;
import com.torsalia.util.DeviceUtils;
import com.torsalia.util.LocationManager;
import com.torsalia.util.PrefUtils;

import java.io.File;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

/**
 * App-wide objects built from the application context; all but the context are shared for the
 * life of the component.
 */
@Module
public class TorsaliaModule {
    /**
     * Settings handed to KinesisLogPublisher; LOG_DIR names a folder under getFilesDir() given to
     * the publisher.
     */
    private static final String LOG_DIR = "kinesis";
    private static final String LOG_REGION = "us-east-1";
    private static final String LOG_ACCESS_KEY = "local-access-key";
    private static final String LOG_SECRET_KEY = "local-secret-key";
    private static final String LOG_STREAM = "torsalia-events";

    private final TorsaliaApplication mApplication;

    public TorsaliaModule(TorsaliaApplication application) {
        mApplication = application;
    }

    @Provides
    Context provideContext() {
        // The application object itself serves as the Context, so nothing built from it holds on
        // to an activity.
        return mApplication;
    }

    @Provides
    @Singleton
    SyncManager provideSyncManager(Context context) {
        return new SyncManager(context);
    }

    /**
     * Events go to the stream and, through the interceptor, to logcat.
     */
    @Provides
    @Singleton
    Logger providerLogger(Context context) {
        Logger logger = new Logger.Builder(context)
                .logPublisher(new KinesisLogPublisher(new File(context.getFilesDir(), LOG_DIR),
                        LOG_REGION, LOG_ACCESS_KEY, LOG_SECRET_KEY, LOG_STREAM))
                .clientId(PrefUtils.getClientId(context))
                .appName(context.getString(R.string.app_name))
                .appVersion("3.5.5")
                .userAgent(DeviceUtils.buildUserAgent(context))
                .activeUserProvider(() -> AuthUtils.getActiveUserId(context))
                .build();
        // Both steps run before the Logger is returned, so every caller receives it already
        // enabled and with the interceptor attached.
        logger.setEnabled(true);
        logger.addLogInterceptor(new SystemLogInterceptor());
        return logger;
    }

    @Provides
    @Singleton
    ImageLoader provideImageLoader(Context context) {
        // A new OkHttpClient of its own rather than the one ApiModule provides, so image requests
        // pass through none of that client's interceptors.
        return new GlideImageLoader(context, new OkHttpClient());
    }

    @Provides
    @Singleton
    LocationManager provideLocationManager(Context context) {
        return new LocationManager(context);
    }
}
