/*
 * Shows a progress dialog with an indeterminate bar that cannot be cancelled, managed as a
 * fragment. The static showDialog overloads put an optional message and title into the arguments
 * bundle and show the fragment under a caller's tag. onCreateDialog reads those arguments back,
 * using the string resources for any that are absent or null, and builds the dialog. dismissDialog
 * finds the fragment by that same tag, so each show must be paired with a dismiss that uses the
 * same tag.
 */
package com.torsalia.common.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torsalia.common.R;

/**
 * Displays a progress dialog. Use the static helper methods {@link #showDialog(android.support.v4.app.FragmentManager, String)} & {@link #dismissDialog(android.support.v4.app.FragmentManager, String)}
 * to show and dismiss the dialog. Be sure to specify a unique tag when using these calls.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARGUMENT_TITLE = "title";
    private static final String ARGUMENT_MESSAGE = "message";

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Set on the fragment so back presses and outside touches do not close the dialog; it
        // stays up until dismissed in code.
        setCancelable( false );
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        String title = getString(R.string.progress_dialog_title);
        String message = getString(R.string.progress_dialog_message);

        if (getArguments() != null) {
            // Bundle.getString with a default also returns the default when the stored value is
            // null, so the null title and message from the shorter showDialog overloads fall back
            // to the resources.
            title = getArguments().getString( ARGUMENT_TITLE, title);
            message = getArguments().getString( ARGUMENT_MESSAGE, message );
        }

        return new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(message)
                .progress(true, 0)
                .build();
    }

    public static ProgressDialogFragment showDialog( FragmentManager fm, String tag ){
        return showDialog(fm, tag, null);
    }

    public static ProgressDialogFragment showDialog( FragmentManager fm, String tag, String message ){
        return showDialog(fm, tag, message, null);
    }

    /**
     * A null message or title is stored as null and replaced by the default resource text in
     * onCreateDialog.
     */
    public static ProgressDialogFragment showDialog( FragmentManager fm, String tag, String message, String title ){
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString( ARGUMENT_MESSAGE, message);
        args.putString( ARGUMENT_TITLE, title );
        dialog.setArguments( args );
        dialog.show(fm, tag);
        return dialog;
    }

    public static void dismissDialog(FragmentManager fm, String tag) {
        // A fragment under this tag that is not a DialogFragment makes the cast throw; a missing
        // one is ignored, and dismissAllowingStateLoss avoids the exception a plain dismiss raises
        // after the host has saved its state.
        DialogFragment progressDialog = (DialogFragment) fm.findFragmentByTag(tag);
        if (progressDialog != null)
            progressDialog.dismissAllowingStateLoss();
    }
}
