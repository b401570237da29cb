package com.privetra.playstore.geofence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.privetra.playstore.R;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow: addGeofences connects, onConnected sends the geofences, and onResult broadcasts the
 * outcome and disconnects. mInProgress allows only one request at a time.
 */
public class GeofenceRequester
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status> {

    // Stores the PendingIntent used to request geofence monitoring
    private PendingIntent mGeofencePendingIntent;

    // Flag that indicates if a request is underway.
    private boolean mInProgress;

    // Stores the current instantiation of the location client
    private GoogleApiClient mLocationClient;
    private ArrayList<Geofence> mCurrentGeofences;

    final private Activity mActivity;
    final private Context mContext;

    /**
     * The application context is used for the client and strings. The activity is kept only to
     * show a resolution UI on connection failure.
     */
    public GeofenceRequester(Activity activityContext) {
        mActivity = activityContext;
        mContext = mActivity.getApplicationContext();
        mGeofencePendingIntent = null;
        mLocationClient = null;
        mInProgress = false;

    }

    /**
     * With no activity, onConnectionFailed only clears the in-progress flag. It shows no
     * resolution and sends no broadcast.
     */
    public GeofenceRequester(Context  context) {
        mActivity = null;
        mContext = context;
        mGeofencePendingIntent = null;
        mLocationClient = null;
        mInProgress = false;
    }

    public void setInProgressFlag(boolean flag) {
        mInProgress = flag;
    }

    public boolean getInProgressFlag() {
        return mInProgress;
    }

    /**
     * Returns the cached PendingIntent if there is one; otherwise it creates a new one.
     */
    public PendingIntent getRequestPendingIntent() {
        return createRequestPendingIntent();
    }

    /**
     * geofences must be an ArrayList because of the cast. It must not be null, since its size is
     * logged before any check.
     */
    public void addGeofences(List<Geofence> geofences) throws UnsupportedOperationException {
        // Save the geofences so that they can be sent to Location Services once the
        // connection is available.
       mCurrentGeofences = (ArrayList<Geofence>) geofences;
        Logcat.e(mCurrentGeofences.size() + " geofence size");

        // Reject the call if a request is already in progress
        if (mInProgress) {
            // Thrown while mInProgress is set. requestDisconnection, onConnectionSuspended and
            // onConnectionFailed clear it.
            throw new UnsupportedOperationException();
        } else {

            mInProgress = true;

            // Start a request for a Location Services connection. When the request completes,
            // onConnected() continues adding the geofences
            requestConnection();
        }
    }

    private void requestConnection() {
        // connect() returns at once. The work continues in onConnected or onConnectionFailed.
        getLocationClient().connect();
    }

    /**
     * Built lazily and reused until onConnectionSuspended drops it.
     */
    private GoogleApiClient getLocationClient() {
        if (mLocationClient == null) {
            mLocationClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        return mLocationClient;
    }

    private void continueAddGeofences() {
        try {
            // Get the PendingIntent for the request
            mGeofencePendingIntent = createRequestPendingIntent();

            // Send a request to add the current geofences
            // This PendingIntent is used by Location Services to issue an intent to the IntentService
            // based on a transition of the user with respect to the geofence.
            PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(
                    mLocationClient, mCurrentGeofences, mGeofencePendingIntent);
            // The outcome arrives in onResult, which also ends the request.
            result.setResultCallback(this);
        } catch (NullPointerException e) {
            // Log an error
            Logcat.e("We encountered a nullpointer exception when adding the geofence.");
        }
    }

    @Override
    public void onResult(Status status) {

        // Create a local broadcast Intent
        Intent broadcastIntent = new Intent();

        // If adding the geofences succeeded
        if (status.isSuccess()) {

            // The ids are saved only on success, so Preferences holds the set that was last
            // registered.
            ArrayList<String> idList = new ArrayList<String>();
            for (Geofence gfence : mCurrentGeofences) {
                idList.add(gfence.getRequestId());
            }
            Preferences prefs = new Preferences(mContext);
            prefs.setGeofenceList(idList);

            // Create a message containing all the geofences added.
            String msg =  mContext.getString(R.string.add_geofences_result_success,
                    mCurrentGeofences);

            Logcat.d("Geofence Detection", msg);

            // Sent through LocalBroadcastManager, so only receivers in this process that match
            // this action and category get it.
            broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ADDED")
                    .addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
                    .putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", msg);

            // If adding the geofences failed
        } else {

            /*
             * Create a message containing the error code
             */
            String msg =  mContext.getString(
                    R.string.add_geofences_result_failure,
                    status.getStatusCode());

            // Log an error
            Logcat.e("Geofence Detection", msg);

            // Set an "error" action
            broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR")

                    // Assign the "Categories" for this request
                    .addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")

                    // Include the status message
                    .putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", msg);
        }

        //Broadcast whatever result occurred
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);

        // Disconnect the location client.
        requestDisconnection();
    }

    private void requestDisconnection() {
        // Cleared before disconnecting, so the next addGeofences call is accepted.
        mInProgress = false;
        getLocationClient().disconnect();
    }

    @Override
    public void onConnected(Bundle arg0) {

        // Log the success
        Logcat.d("Geofence Detection", mContext.getString(R.string.connected));

        // Geofences can only be sent once the client is connected.
        continueAddGeofences();

    }

    @Override
    public void onConnectionSuspended(int cause) {

        // Turn off the in progress flag and destroy the client
        mInProgress = false;

        // Log the disconnection
        Logcat.d("Geofence Detection", mContext.getString(R.string.disconnected));
        // Dropping the client makes getLocationClient build a new one for the next request.
        mLocationClient = null;
    }

    /**
     * Transitions are delivered to ReceiveTransitionsIntentService. Request code 0 with
     * FLAG_UPDATE_CURRENT makes repeated creations refer to the same PendingIntent.
     */
    public PendingIntent createRequestPendingIntent() {

        // If the PendingIntent already exists
        PendingIntent mGeofencePendingIntent;

        // The local variable shadows the field. "this." reads the cached field, which only
        // continueAddGeofences assigns.
        if (null != this.mGeofencePendingIntent) {
            mGeofencePendingIntent = this.mGeofencePendingIntent;

            // If no PendingIntent exists

        } else {
            // Create an Intent pointing to the IntentService
            Intent intent = new Intent(mContext, ReceiveTransitionsIntentService.class);

            mGeofencePendingIntent = PendingIntent.getService(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

        }


        return mGeofencePendingIntent;
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Turn off the in progress flag
        mInProgress = false;


        // If Google Play services can resolve the error, let it show its resolution UI to the user.
        if (mActivity != null) {
            if (connectionResult.hasResolution()) {
                try {
                    // 9000 is the request code for the connection failure resolution
                    connectionResult.startResolutionForResult(
                            mActivity,
                            9000);

                    // If sending the Intent throws an exception, log it.
                } catch (IntentSender.SendIntentException e) {
                    // The failure is only printed. No broadcast is sent in this case.
                    e.printStackTrace();
                }

                // If no resolution is available, broadcast the error code
            } else {
                Intent errorBroadcastIntent = new Intent("com.example.android.geofence.ACTION_CONNECTION_ERROR");
                errorBroadcastIntent.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
                        .putExtra("com.example.android.geofence.EXTRA_CONNECTION_ERROR_CODE",
                                connectionResult.getErrorCode());
                LocalBroadcastManager localBroadcastManager =
                        LocalBroadcastManager.getInstance(mActivity);
                localBroadcastManager.sendBroadcast(errorBroadcastIntent);
            }
        }
    }
}
