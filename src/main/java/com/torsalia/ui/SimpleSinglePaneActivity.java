package com.torsalia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torsalia.R;

/**
 * Screen of one fragment, the pane, which gets the intent's data URI and extras as arguments.
 */
public abstract class SimpleSinglePaneActivity extends BaseActivity {
    /**
     * The tag lets the restored pane be found after recreation.
     */
    private static final String TAG_PANE = "single_pane";

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewResId());

        // After recreation the fragment manager has restored the pane.
        if (savedInstanceState == null) {
            mFragment = onCreatePane();
            // Arguments must be set before the fragment is added.
            mFragment.setArguments(intentToFragmentArguments(getIntent()));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.root_container, mFragment, TAG_PANE)
                    .commit();
        } else {
            // The restored pane keeps the arguments it was first created with.
            mFragment = getSupportFragmentManager().findFragmentByTag(TAG_PANE);
        }
    }

    /**
     * The layout must hold R.id.root_container.
     */
    protected int getContentViewResId() {
        return R.layout.activity_single_pane;
    }

    /**
     * Called only on first creation, never after recreation.
     */
    protected abstract Fragment onCreatePane();

    public Fragment getFragment() {
        return mFragment;
    }
}
