/*
 * Answers whether the device is online by asking the ConnectivityManager afresh on each call.
 */
package com.privetra.playstore.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

    /**
     * True when the active network is connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which counts here as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
