package com.privetra.playstore.utility;

import android.util.Log;

/**
 * The app's log wrapper. Messages may be null (callers pass e.getMessage() directly), so they are
 * turned into text first; android.util.Log itself rejects a null message.
 */
public class Logcat {

    private static final String TAG = "PriveTra";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, String.valueOf(msg), throwable);
    }
}
