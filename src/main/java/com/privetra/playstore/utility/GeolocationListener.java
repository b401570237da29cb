package com.privetra.playstore.utility;

import android.location.Location;

/**
 * Receives the single result of a Geolocation request.
 */
public interface GeolocationListener {
    void onGeolocationRespond(Geolocation geolocation, Location location);
    void onGeolocationFail(Geolocation geolocation);
}
