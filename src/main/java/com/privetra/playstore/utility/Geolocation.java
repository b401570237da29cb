package com.privetra.playstore.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the LocationManager for one fix as soon as it is created, from the network and GPS
 * providers that are enabled, and reports the first fix to the listener. With no enabled provider,
 * or when no fix comes within TIMEOUT, the listener gets onGeolocationFail. Updates are delivered
 * on the main looper, so it also works when created on a worker thread. An unknown provider
 * throws IllegalArgumentException from the constructor.
 */
public class Geolocation implements LocationListener {

    private static final long TIMEOUT = 30 * 1000;

    private LocationManager mLocationManager;
    private GeolocationListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDone = false;

    private Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            fail();
        }
    };

    /**
     * Asks for one fix from the context's LocationManager; an unknown provider asks nothing.
     */
    public static void request(Context context, GeolocationListener listener) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            new Geolocation(locationManager, listener);
        } catch (IllegalArgumentException exception) {
            // ignored
        }
    }

    public Geolocation(LocationManager locationManager, GeolocationListener listener) {
        mLocationManager = locationManager;
        mListener = listener;

        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!network && !gps) {
            fail();
            return;
        }

        try {
            if (network) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this, Looper.getMainLooper());
            }
            if (gps) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // No location permission granted.
            Logcat.e("Geolocation: no location permission", e);
            fail();
            return;
        }
        mHandler.postDelayed(mTimeout, TIMEOUT);
    }

    private void stop() {
        mDone = true;
        mHandler.removeCallbacks(mTimeout);
        mLocationManager.removeUpdates(this);
    }

    private void fail() {
        if (mDone) {
            return;
        }
        stop();
        mListener.onGeolocationFail(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mDone) {
            return;
        }
        stop();
        mListener.onGeolocationRespond(this, location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
