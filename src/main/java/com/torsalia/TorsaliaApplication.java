package com.torsalia;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.torsalia.common.TorsaliaAuthApplication;
import com.torsalia.common.api.TorsaliaAuthApi;
import com.torsalia.common.image.ImageLoader;
import com.torsalia.common.log.Logger;

import javax.inject.Inject;

/**
 * Builds the component every injected class reaches through get(context).component(), and hands
 * the shared auth code its host, keys and branding.
 */
public class TorsaliaApplication extends Application implements TorsaliaAuthApplication {

    @Inject TorsaliaAuthApi mAuthApi;
    @Inject ImageLoader mImageLoader;
    @Inject Logger mLogger;

    private TorsaliaComponent mComponent;

    /**
     * The cast throws ClassCastException unless the manifest names this class as the application.
     */
    public static TorsaliaApplication get(Context context) {
        return (TorsaliaApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The component must be set before injecting: providers such as SyncManager reach it
        // through get(context) while they are built.
        mComponent = DaggerTorsaliaComponent.builder()
                .torsaliaModule(new TorsaliaModule(this))
                .build();
        // Fills mAuthApi, mImageLoader and mLogger. The getters below return null if they are
        // called before this line has run.
        mComponent.inject(this);
    }

    /**
     * Null until onCreate has built the component.
     */
    public TorsaliaComponent component() {
        return mComponent;
    }

    @NonNull
    @Override
    public Uri getHost() {
        // Parsed again on every call. ApiModule uses the result as the Retrofit base URL for both
        // APIs.
        return Uri.parse(getString(R.string.host));
    }

    @NonNull
    @Override
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    @NonNull
    @Override
    public TorsaliaAuthApi getAuthApi() {
        return mAuthApi;
    }

    @NonNull
    @Override
    public String getApiKey() {
        return getString(R.string.api_key);
    }

    @NonNull
    @Override
    public String getSamlKey() {
        return getString(R.string.saml_key);
    }

    /**
     * Must match the accountType of res/xml/authenticator.xml and syncadapter.xml.
     */
    @NonNull
    @Override
    public String getAccountType() {
        return "com.torsalia";
    }

    @Override
    public int getLogo() {
        return R.drawable.logo;
    }

    @NonNull
    @Override
    public String getSubtitle() {
        return getString(R.string.subtitle);
    }

    @Override
    public int getBackground() {
        return R.drawable.background;
    }

    @NonNull
    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }
}
