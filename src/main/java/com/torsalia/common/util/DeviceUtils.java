/*
 * Reads device traits: whether the screen size class is large or bigger, the default display's
 * size, and the first address on the network interfaces that is not loopback, link-local or
 * site-local.
 */
package com.torsalia.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {

    public static boolean isTablet(Context context) {
        // Masking screenLayout leaves the size class; LARGE and XLARGE pass, SMALL and NORMAL
        // fail.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static Point getDimensions(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize fills the point with the display width in x and height in y, in pixels.
        display.getSize(size);
        return size;
    }

    public static String getIPAddress() {
        String addr = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress tempAddr : addrs) {
                    // Skipping loopback, link-local and private site-local addresses means the
                    // first remaining address found is returned at once.
                    if (!tempAddr.isLoopbackAddress() && !tempAddr.isLinkLocalAddress() && !tempAddr.isSiteLocalAddress()) {
                        if (tempAddr instanceof Inet6Address) {
                            String tIP = tempAddr.getHostAddress();
                            int index = tIP.indexOf("%");
                            // IPv6 host strings may carry a "%" scope suffix; everything from "%"
                            // on is cut off.
                            if (tIP != null && index >= 0) {
                                // strip the IPv6 scope id
                                tIP = tIP.substring(0, index);
                            }
                            addr = tIP;
                        } else {
                            addr = tempAddr.getHostAddress();
                        }
                        return addr;
                    }
                }
            }
        } catch (Exception ex) {
            // ignored
        }

        // Empty string when no address qualifies or enumeration throws, since exceptions are
        // swallowed above.
        return addr;
    }
}
