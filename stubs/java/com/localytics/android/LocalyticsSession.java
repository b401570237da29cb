// Stand-in for Localytics' com.localytics.android.LocalyticsSession (the Localytics SDK is served by
// no registry here). Sends nothing; it only keeps the last location it is given.
package com.localytics.android;

import android.content.Context;
import android.location.Location;

public class LocalyticsSession {

    private static volatile Location sLastLocation;

    private final Context mContext;

    public LocalyticsSession(Context context) {
        mContext = context;
    }

    public void setLocation(Location location) {
        sLastLocation = location;
    }

    public static Location getLastLocation() {
        return sLastLocation;
    }
}
