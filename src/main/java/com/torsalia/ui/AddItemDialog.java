/*
 * Shows a dialog with a text field and passes the typed text to the host activity when the
 * positive button is pressed. onAttach casts the host context to Callback, so a host that does not
 * implement it fails when the fragment is attached, before any dialog is built.
 */
package com.torsalia.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torsalia.R;

/**
 * Asks for the name of an item; the host activity gets the text on OK.
 */
public class AddItemDialog extends DialogFragment {

    /**
     * Implemented by the host activity. It receives the field's text as typed, which may be empty.
     */
    public interface Callback {
        void onPositive(String data);
    }

    private Callback mCallback;

    public AddItemDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (Callback) context;
        } catch (ClassCastException e) {
            // Rethrown with the host's description so the error names the class that lacks
            // Callback.
            throw new ClassCastException(context.toString() + " must implement " +
                    Callback.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.title_add_item)
                .customView(R.layout.dialog_add_item, true)
                .positiveText(R.string.add_item)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> mCallback.onPositive(
                        ((EditText) dialog.getCustomView().findViewById(R.id.item_name)).getText().toString()))
                .build();
    }
}
