/*
 * Static helpers that turn mobile data and Wi-Fi on or off through the platform's telephony and
 * Wi-Fi managers. Each call fetches its manager from the given context and keeps no state.
 */
package com.norvatec.yolo.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Switches mobile data and Wi-Fi on or off.
 */
public class NetworkUtils {

    public static void setMobileDataState(Context context, boolean enabled) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.setDataEnabled(enabled);
    }

    public static void setWifiState(Context context, boolean enabled) {
        // Taking the manager from the application context keeps it from holding on to an activity
        // context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enabled);
    }
}
