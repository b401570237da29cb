// Stand-in for Localytics' com.localytics.android.LocalyticsSession (the Localytics SDK is served by
// no registry here). Sends and keeps nothing.
package com.localytics.android;

import android.content.Context;
import android.location.Location;

public class LocalyticsSession {

    public LocalyticsSession(Context context) {
    }

    public void setLocation(Location location) {
    }
}
