/*
 * Base fragment that acts as a logging Screen. It rebuilds an intent from its arguments in
 * onCreate and reads its referrer from that intent. Every startActivity(Intent) call tags the new
 * intent with this fragment as referrer, and each onStart submits a screen view event.
 */
package com.torsalia.ui;

import android.content.Intent;
import android.os.Bundle;

import com.torsalia.common.log.Logger;
import com.torsalia.common.log.Screen;

public abstract class ScreenFragment extends BaseFragment implements Screen {

    private Intent mIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here, so getIntent and the referrer getters have no intent before onCreate runs.
        mIntent = BaseActivity.fragmentArgumentsToIntent(getArguments());
    }

    public Intent getIntent() {
        return mIntent;
    }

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

    @Override
    public void onStart() {
        super.onStart();
        // Logs a view every time the fragment starts, including when it returns from another
        // screen.
        mLogger.createScreenViewEvent(this).submit();
    }
}
