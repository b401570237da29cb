// Stand-in for Google Play services' com.google.android.gms.location.GeofencingEvent (Play services
// are served by no registry here). Reads a geofence transition from the Intent delivered to the
// geofence PendingIntent. Nothing here sends such intents; a test fills the extras named below.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    /** int: Geofence.GEOFENCE_TRANSITION_* */
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    /** ArrayList of String: the request ids of the triggering geofences. */
    public static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";
    /** int: an error code (GeofenceStatusCodes); absent when there is no error. */
    public static final String EXTRA_ERROR_CODE = "gms_error_code";

    private final int mErrorCode;
    private final int mTransition;
    private final List<Geofence> mTriggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences) {
        mErrorCode = errorCode;
        mTransition = transition;
        mTriggeringGeofences = geofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<Geofence> geofences = null;
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_LIST);
        if (ids != null) {
            geofences = new ArrayList<Geofence>();
            List<Geofence> registered = LocationServices.getRegisteredGeofences();
            for (String id : ids) {
                Geofence found = null;
                for (Geofence geofence : registered) {
                    if (id.equals(geofence.getRequestId())) {
                        found = geofence;
                        break;
                    }
                }
                geofences.add(found != null ? found : new Geofence.Builder().setRequestId(id).build());
            }
        }
        return new GeofencingEvent(errorCode, transition, geofences);
    }

    public boolean hasError() {
        return mErrorCode != -1;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return mTriggeringGeofences;
    }
}
