/*
 * Dialog asking the user to confirm leaving a survey, with an exit button in the primary color and
 * a black cancel button. Each button press is passed on, with the dialog, to the host activity's
 * Callback, which decides what happens next; the host must implement Callback.
 */
package com.torsalia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torsalia.R;

public class ConfirmationDialog extends DialogFragment {
   private Callback mCallback;

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      // A host that does not implement Callback fails on attach, with a message naming the
      // activity and the interface.
      try {
         mCallback = (Callback)activity;
      } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString()
                                            + " must implement "
                                            + Callback.class.getSimpleName());
      }
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The button callbacks read mCallback, which onAttach has set before the dialog is created.
      return new MaterialDialog.Builder(getActivity())
            .content(R.string.survey_exit_confirmation)
            .positiveText(R.string.exit_survey)
            .positiveColor(getResources().getColor(R.color.primary))
            .negativeText(R.string.cancel)
            .negativeColor(Color.BLACK)
            .callback(new MaterialDialog.ButtonCallback() {
               @Override
               public void onPositive(MaterialDialog dialog) {
                  mCallback.onPositive(dialog);
               }

               @Override
               public void onNegative(MaterialDialog dialog) {
                  mCallback.onNegative(dialog);
               }
            }).build();
   }


   /**
    * onPositive runs for the exit button and onNegative for cancel.
    */
   public interface Callback {
      void onPositive(Dialog dialog);

      void onNegative(Dialog dialog);
   }
}
