package com.privetra.playstore.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.Preferences;

import java.util.List;

/**
 * Receives the geofence transitions requested by GeofenceRequester. On entering an airport it sets
 * the GeofenceAlarmReceiver alarm with the airport objectId (the geofence request id); when it
 * goes off, GeofenceCreateNotificationService checks the location and notifies.
 */
public class ReceiveTransitionsIntentService extends IntentService {

    private static final String TAG = "Geofence transitions";

    public ReceiveTransitionsIntentService() {
        super("ReceiveTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if (geofencingEvent.hasError()) {
            Logcat.e(TAG, LocationServiceErrorMessages.getErrorString(this, geofencingEvent.getErrorCode()));
            return;
        }

        if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            List<Geofence> geofences = geofencingEvent.getTriggeringGeofences();
            // GeofenceAlarmReceiver keeps one alarm at a time, so the first airport entered is
            // the one that is notified. A fence of an airport no longer on the trip (not in the
            // list GeofenceRequester last registered) notifies nothing.
            if (geofences != null && !geofences.isEmpty()
                    && new Preferences(this).getGeofenceList().contains(geofences.get(0).getRequestId())) {
                String requestId = geofences.get(0).getRequestId();
                Logcat.d(TAG, "entered " + requestId);
                new GeofenceAlarmReceiver().setAlarm(this, requestId);
            }
        }
    }
}
