/*
 * When the instance ID token is refreshed, starts RegistrationService so the new token is sent to
 * the server.
 */
package com.torsalia.common.service;

import com.google.android.gms.iid.InstanceIDListenerService;

public class InstanceIDService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        RegistrationService.start(this);
    }
}
