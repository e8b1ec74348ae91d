/*
 * Builds the user agent string "android/3.5.5/<client id>/<model>/<OS release>/df:phone or
 * tablet/an:torsalia".
 */
package com.torsalia.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {
    public static String buildUserAgent(Context context) {
        return String.format("android/%s/%s/%s/%s/df:%s/an:%s",
                "3.5.5",
                PrefUtils.getClientId(context),
                Build.MODEL,
                Build.VERSION.RELEASE,
                com.torsalia.common.util.DeviceUtils.isTablet(context) ? "tablet" : "phone",
                "torsalia");
    }
}
