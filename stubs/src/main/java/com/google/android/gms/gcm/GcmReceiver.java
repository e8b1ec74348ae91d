package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Stand-in for Google Cloud Messaging's receiver: hands a message broadcast
 * (com.google.android.c2dm.intent.RECEIVE) with its extras to the app's service for that action.
 */
public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction()).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(service, 0);
        if (services.isEmpty()) {
            return;
        }
        service.setClassName(context.getPackageName(), services.get(0).serviceInfo.name);
        service.putExtras(intent);
        // Started without the wake lock the library's receiver holds.
        context.startService(service);
    }
}
