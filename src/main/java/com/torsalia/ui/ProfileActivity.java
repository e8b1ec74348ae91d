/*
 * Points the WebViewActivity base at a fixed profile dashboard URI, used both as the page to load
 * and as the app host. It also turns off up navigation and marks the profile item selected in the
 * navigation drawer.
 */
package com.torsalia.ui;

import android.net.Uri;
import android.os.Bundle;

import com.torsalia.R;

public class ProfileActivity extends WebViewActivity {
    /**
     * Built once: the base URI plus one "dashboard" path segment.
     */
    private static final Uri PROFILE_URI = Uri.parse("https://webapp.example")
            .buildUpon()
            .appendPath("dashboard")
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpEnabled(false);
    }

    @Override
    protected Uri getUri() {
        return PROFILE_URI;
    }

    @Override
    protected Uri getAppHost() {
        return PROFILE_URI;
    }

    @Override
    protected int getSelectedNavDrawerItem() {
        return R.id.nav_profile;
    }
}
