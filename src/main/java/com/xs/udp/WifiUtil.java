/*
 * Reports whether Wi-Fi is switched on, reading WifiManager through the application context and
 * giving false when none is available.
 */
package com.xs.udp;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtil {

    public static boolean isWifiOpen(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }
}
