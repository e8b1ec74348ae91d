/*
 * Shows an update prompt, built with MaterialDialog, whose positive button opens the store page
 * through TorsaliaUtils.openPlayStore. The host activity must implement Callback, which onAttach
 * enforces. The dialog calls the host's onCancel when the user declines, accepts a non-forced
 * update, or cancels. newInstance stores the force flag in the arguments so it survives
 * recreation. In forced mode there is no negative button, the buttons do not dismiss, and the
 * dialog cannot be cancelled, so it stays up after the store opens.
 */
package com.torsalia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torsalia.R;
import com.torsalia.common.util.TorsaliaUtils;

public class UpgradeDialog extends DialogFragment {
    private static final String ARG_FORCE_UPGRADE = "force_upgrade";

    private Callback mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Callback fails here, with a message naming it,
            // instead of failing later when the callback is first used.
            mCallback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + Callback.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the flag that newInstance stored, so create this dialog through newInstance.
        final boolean forceUpgrade = getArguments().getBoolean(ARG_FORCE_UPGRADE);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_force_upgrade, true)
                .positiveText(R.string.update_positive)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        TorsaliaUtils.openPlayStore(UpgradeDialog.this.getActivity());
                        // In forced mode the button only opens the store; with autoDismiss off,
                        // the dialog keeps showing.
                        if (!forceUpgrade) {
                            dismiss();
                            mCallback.onCancel();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if (!forceUpgrade) {
                            dismiss();
                            mCallback.onCancel();
                        }
                    }
                });

        if (forceUpgrade) {
            // With autoDismiss off, the buttons no longer close the dialog on their own, and
            // setCancelable(false) blocks cancelling by back press or an outside touch.
            builder.autoDismiss(false);
            setCancelable(false);
        } else {
            builder.negativeText(R.string.update_negative).negativeColor(Color.BLACK);
        }

        return builder.build();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel, possible only when the update is not forced, also finishes the host through
        // the callback.
        mCallback.onCancel();
    }

    public static UpgradeDialog newInstance(boolean forceUpgrade) {
        UpgradeDialog fragment = new UpgradeDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FORCE_UPGRADE, forceUpgrade);
        fragment.setArguments(args);
        return fragment;
    }

    public interface Callback {
        void onCancel();
    }

}
