/*
 * Starts RegistrationService on any broadcast this receiver gets, so the push registration is
 * rechecked against the current account.
 */
package com.torsalia.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsalia.common.service.RegistrationService;

public class AccountListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        RegistrationService.start(context);
    }
}
