/*
 * Base activity that acts as a logging Screen. Its referrer name and id are read from the intent
 * that launched it, and each activity it starts through these methods carries this screen as
 * referrer, unless the caller passes another screen or an explicit name and id.
 */
package com.torsalia.ui;

import android.content.Intent;

import com.torsalia.common.log.Logger;
import com.torsalia.common.log.Screen;

public abstract class ScreenActivity extends BaseActivity implements Screen {

    @Override
    public String getReferrerName() {
        return Logger.getRefererName(getIntent());
    }

    @Override
    public String getReferrerId() {
        return Logger.getRefererId(getIntent());
    }

    @Override
    public void startActivity(Intent intent) {
        startActivity(intent, this);
    }

    protected void startActivity(Intent intent, Screen screen) {
        super.startActivity(Logger.withReferer(intent, screen));
    }

    protected void startActivity(Intent intent, String referrerName, String referrerId) {
        super.startActivity(Logger.withReferer(intent, referrerName, referrerId));
    }
}
