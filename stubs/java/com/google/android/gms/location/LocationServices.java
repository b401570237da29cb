// Stand-in for Google Play services' com.google.android.gms.location.LocationServices (Play
// services are served by no registry here). Its GeofencingApi only records the geofences
// (readable with getRegisteredGeofences / getGeofencePendingIntent) and reports success; no
// location is watched.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<Api.ApiOptions.NoOptions>();

    public static final GeofencingApi GeofencingApi = new RecordingGeofencingApi();

    /** Registered geofences by request id (a new one with the same id replaces the old). */
    private static final Map<String, Geofence> sGeofences = new LinkedHashMap<String, Geofence>();
    private static final Map<String, PendingIntent> sPendingIntents = new LinkedHashMap<String, PendingIntent>();

    private LocationServices() {
    }

    /** A copy of the geofences the GeofencingApi holds, in the order they were added. */
    public static List<Geofence> getRegisteredGeofences() {
        synchronized (sGeofences) {
            return new ArrayList<Geofence>(sGeofences.values());
        }
    }

    /** The PendingIntent the geofence with this request id was added with, or null. */
    public static PendingIntent getGeofencePendingIntent(String requestId) {
        synchronized (sGeofences) {
            return sPendingIntents.get(requestId);
        }
    }

    public static void clearRegisteredGeofences() {
        synchronized (sGeofences) {
            sGeofences.clear();
            sPendingIntents.clear();
        }
    }

    private static final class RecordingGeofencingApi implements GeofencingApi {

        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
                                                  PendingIntent pendingIntent) {
            synchronized (sGeofences) {
                for (Geofence geofence : geofences) {
                    sGeofences.remove(geofence.getRequestId());
                    sGeofences.put(geofence.getRequestId(), geofence);
                    sPendingIntents.put(geofence.getRequestId(), pendingIntent);
                }
            }
            return new PendingResult<Status>(new Status(0));
        }
    }
}
