/*
 * Contract an application implements to give the shared auth code its server host, image loader
 * and auth API, its API and SAML keys and account type, and the logo, subtitle, background and
 * name it shows.
 */
package com.torsalia.common;

import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.torsalia.common.api.TorsaliaAuthApi;
import com.torsalia.common.image.ImageLoader;

public interface TorsaliaAuthApplication {
    @NonNull
    Uri getHost();

    @NonNull
    ImageLoader getImageLoader();

    @NonNull
    TorsaliaAuthApi getAuthApi();

    @NonNull
    String getApiKey();

    @NonNull
    String getSamlKey();

    @NonNull
    String getAccountType();

    @DrawableRes
    int getLogo();

    @NonNull
    String getSubtitle();

    @DrawableRes
    int getBackground();

    @NonNull
    String getAppName();
}
