package com.privetra.playstore.geofence;

import com.google.android.gms.location.Geofence;

/**
 * A circle around an airport to be watched by location services. The request id is the airport
 * objectId, which GeofenceCreateNotificationService later reads back as the airport.
 */
public class AirportGeofence {

    private final String mId;
    private final double mLatitude;
    private final double mLongitude;
    private final int mRadius;
    private final long mExpirationDuration;
    private final int mTransitionType;

    /**
     * @param radius in metres
     * @param expiration duration in milliseconds, or Geofence.NEVER_EXPIRE
     * @param transition Geofence.GEOFENCE_TRANSITION_* flags
     */
    public AirportGeofence(String id, double latitude, double longitude, int radius, long expiration, int transition) {
        mId = id;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mExpirationDuration = expiration;
        mTransitionType = transition;
    }

    /**
     * The location services object to pass to GeofenceRequester.addGeofences.
     */
    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(mId)
                .setTransitionTypes(mTransitionType)
                .setCircularRegion(mLatitude, mLongitude, mRadius)
                .setExpirationDuration(mExpirationDuration)
                .build();
    }
}
