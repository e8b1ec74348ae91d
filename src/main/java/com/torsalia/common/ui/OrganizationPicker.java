/*
 * Fragment that lets the user type an organization name and pick one from server suggestions. On
 * attach it takes the auth API from the application and requires the host activity to implement
 * Callback. Once the activity is created, it wires an autocomplete field whose adapter queries
 * that API, and a tapped suggestion is handed to the activity.
 */
package com.torsalia.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.torsalia.common.R;
import com.torsalia.common.TorsaliaAuthApplication;
import com.torsalia.common.api.TorsaliaAuthApi;
import com.torsalia.common.model.Organization;
import com.torsalia.common.ui.widget.SimpleAutocompleteAdapter;

import java.util.ArrayList;

public class OrganizationPicker extends Fragment {
    private Callback mCallback;

    private TorsaliaAuthApi mAuthApi;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails early with a clear message if the application cannot supply the auth API.
        if (!(getActivity().getApplication() instanceof TorsaliaAuthApplication)) {
            throw new ClassCastException("Application must implement " + TorsaliaAuthApplication.class.getSimpleName());
        }
        mAuthApi = ((TorsaliaAuthApplication) getActivity().getApplication()).getAuthApi();
        try {
            // A host activity that does not implement Callback turns the cast failure into an
            // IllegalStateException.
            mCallback = (Callback) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException(OrganizationPicker.class.getSimpleName() + "must be attached to an instance of " + Callback.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_organization_picker, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AutoCompleteTextView picker = (AutoCompleteTextView) getView().findViewById(R.id.organization_picker);
        SimpleAutocompleteAdapter<Organization> adapter = new SimpleAutocompleteAdapter<Organization>(getContext()) {
            @Override
            protected ArrayList<Organization> getAutocomplete(CharSequence constraint) {
                // Blocks the calling thread until the first suggestion list arrives; an Observable
                // that completes without emitting makes first() throw.
                return mAuthApi.getOrganizationSuggestions(constraint.toString()).toBlocking().first();
            }
        };
        picker.setAdapter(adapter);
        // The item at the tapped position is read from the adapter and passed straight to the
        // activity.
        picker.setOnItemClickListener((parent, view, position, id) -> mCallback.onOrganizationSelected(adapter.getItem(position)));
    }

    public interface Callback {
        void onOrganizationSelected(Organization org);
    }
}
