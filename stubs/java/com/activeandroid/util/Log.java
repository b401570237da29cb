// Stand-in for ActiveAndroid's com.activeandroid.util.Log (ActiveAndroid ORM is served by no
// registry here). Static one-argument logging, delegated to android.util.Log.
package com.activeandroid.util;

public final class Log {

    private static final String TAG = "ActiveAndroid";

    private Log() {
    }

    public static int d(String msg) {
        return android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static int e(String msg) {
        return android.util.Log.e(TAG, String.valueOf(msg));
    }
}
