/*
 * Hosts the upgrade prompt in its own screen. start launches this screen in a new task with the
 * force flag as an extra, onCreate reads the flag and shows an UpgradeDialog, and when the dialog
 * reports a cancel through its Callback the screen finishes.
 */
package com.torsalia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class UpdateActivity extends FragmentActivity implements UpgradeDialog.Callback {
    public static final String EXTRA_FORCE_UPGRADE = "extra_force_upgrade";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen gets its dialog back from the fragment manager.
        if (savedInstanceState == null) {
            // The flag defaults to false when the extra is absent.
            boolean forceUpgrade = getIntent().getBooleanExtra(EXTRA_FORCE_UPGRADE, false);
            UpgradeDialog upgradeDialog = UpgradeDialog.newInstance(forceUpgrade);
            upgradeDialog.show(getSupportFragmentManager(), "test");
        }
    }

    @Override
    public void onCancel() {
        // Finishing here also removes the screen that sits behind the dialog.
        finish();
    }

    public static void start(Context context, boolean forceUpgrade) {
        Intent intent = new Intent(context, UpdateActivity.class);
        // NEW_TASK allows starting from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FORCE_UPGRADE, forceUpgrade);
        context.startActivity(intent);
    }
}
