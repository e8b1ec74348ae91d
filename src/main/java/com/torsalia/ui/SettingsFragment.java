/*
 * Settings screen backed by the private "push_preferences" shared preferences. onCreatePreferences
 * loads the preference tree. onViewCreated then injects the cafe controller, fills summaries and
 * attaches click handlers, so injection must come before the first loadSummary call. Picking a
 * primary cafe starts a selector activity for a result, and a RESULT_OK answer reloads the summary
 * from the returned cafe id.
 */
package com.torsalia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.common.model.Feature;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.controller.CafeCoachController;
import com.torsalia.ui.widget.CafeSelectorActivity;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Inject
    CafeCoachController mCafeCoachController;

    /**
     * Kept so the result handler and the controller callback can update its summary.
     */
    private Preference mPrimaryCafe;

    /**
     * Request code matched in onActivityResult to recognise the cafe selector's answer.
     */
    private static final int REQUEST_CAFE = 15;

    public void showDietaryPreferences() {
        // The tag check keeps a second tap from opening another dialog while one is showing.
        if (getChildFragmentManager().findFragmentByTag("diet") == null) {
            FiltersDialogFragment.newInstance().show(getChildFragmentManager(), "diet");
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Set before addPreferencesFromResource so that the preferences read and write that file.
        getPreferenceManager().setSharedPreferencesName("push_preferences");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TorsaliaApplication.get(getActivity()).component().inject(this);
        findPreference("version").setSummary("3.5.5");
        findPreference("diet").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDietaryPreferences();
                return true;
            }
        });
        mPrimaryCafe = findPreference("primary_cafe");
        // Hidden unless the user has the CAFE_COACH feature, though its summary is still loaded.
        mPrimaryCafe.setVisible(AuthUtils.hasFeature(getActivity(), Feature.CAFE_COACH));

        // The initial summary comes from the cafe id stored in the user data under "primary_cafe".
        String primaryCafeId = AuthUtils.getUserData(getActivity(), "primary_cafe");
        loadSummary(primaryCafeId);

        mPrimaryCafe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                startActivityForResult(new Intent(getActivity(), CafeSelectorActivity.class), REQUEST_CAFE);
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes leave the summary unchanged.
        if (requestCode == REQUEST_CAFE && resultCode == Activity.RESULT_OK) {
            String cafeId = data.getStringExtra("cafe_id");
            loadSummary(cafeId);
        }
    }

    private void loadSummary(String cafeId) {
        mCafeCoachController.getCafeInfo(cafeId, new CafeCoachController.Callback() {
            @Override
            public void onCafeLoaded(String cafeName, String distance) {
                // Summary reads "name, distance"; for example cafeName "North" and distance "0.5
                // km" give "North, 0.5 km".
                mPrimaryCafe.setSummary(cafeName + ", " + distance);
            }
        });
    }
}
