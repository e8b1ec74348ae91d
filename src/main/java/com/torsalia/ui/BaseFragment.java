package com.torsalia.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.torsalia.TorsaliaApplication;
import com.torsalia.api.TorsaliaApi;
import com.torsalia.common.image.ImageLoader;
import com.torsalia.common.log.Logger;

import javax.inject.Inject;

/**
 * Base of the app's fragments; injects its own fields when attached.
 */
public class BaseFragment extends Fragment {
    @Inject
    protected ImageLoader mImageLoader;
    @Inject
    protected Logger mLogger;
    @Inject
    protected TorsaliaApi mTorsaliaApi;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection happens on attach, so the fields are set before onCreate and onCreateView.
        TorsaliaApplication.get(context).component().inject(this);
    }

    /**
     * Sets the title of the host activity.
     */
    protected void setTitle(String title) {
        // Call only while attached, because getActivity() is null otherwise.
        getActivity().setTitle(title);
    }
}
