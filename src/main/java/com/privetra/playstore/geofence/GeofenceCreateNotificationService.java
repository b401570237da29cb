/*
 * Turns a woken alarm intent into an airport notification. onHandleIntent stores the intent's
 * objectId extra as the active airport id and creates a Geolocation with this service as its
 * listener. When a location arrives in onGeolocationRespond, the airport with that id is read.
 * Only if the location is near that airport does sendNotification post a notification, and the
 * User record then gets the airport id and the current time. The id is kept in mActiveGeofenceId,
 * which the intent handler and the callback share, so the callback uses whichever id the latest
 * intent set.
 */
package com.privetra.playstore.geofence;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.location.Geofence;
import com.privetra.playstore.R;
import com.privetra.playstore.activity.TripActivity;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.utility.Geolocation;
import com.privetra.playstore.utility.GeolocationListener;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.User;

import java.util.Calendar;
import java.util.List;

public class GeofenceCreateNotificationService extends IntentService  implements GeolocationListener {
    // A string to associate with log messages
    public static final String TAG = "Geofence service";
    public static final int NOTIFICATION_ID = 1;

    /**
     * Set from each handled intent and read later by the location callback; it is null when the
     * intent carries no objectId extra.
     */
    private String mActiveGeofenceId;

    public GeofenceCreateNotificationService() {
        super("CreateNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mActiveGeofenceId = intent.getStringExtra("objectId");
        Logcat.e("geofence notification service " + mActiveGeofenceId);

        // The object is not kept; its results come back through this service's GeolocationListener
        // methods.
        new Geolocation(
                (LocationManager) getSystemService(LOCATION_SERVICE),
                this
        );


        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GeofenceAlarmReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String requestId) {

        // Pressing Back from TripActivity then leads to its declared parent activity instead of
        // leaving the app.
        Intent notificationIntent = new Intent(getBaseContext(), TripActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the back stack
        stackBuilder.addParentStack(TripActivity.class);

        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);

        // Gets a PendingIntent containing the entire back stack
        PendingIntent notificationPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);


        //show the airport as title and the number of lounges as content
        AirportModel airport = AirportModel.read(requestId);
        builder
                .setSmallIcon(R.drawable.notif_icon_statusbar)
                .setContentTitle(
                        getString(R.string.geofence_transition_notification_title, airport.iata))
                .setContentIntent(notificationPendingIntent);

        List<LoungeModel> loungeList = LoungeModel.readAllWhereAirport(airport);

        // The content text depends on how many lounges the airport has. Zero and one get fixed
        // strings, and any larger count is passed in as text, so 4 lounges gives the argument "4".
        if ( loungeList.size() == 0 ) {
            builder.setContentText(getString(R.string.geofence_transition_notification_text_zero));
        }else if (loungeList.size() == 1 ) {
            builder.setContentText(getString(R.string.geofence_transition_notification_text_one));
        }else {
            builder.setContentText(getString(R.string.geofence_transition_notification_text_more,"" + loungeList.size()   ));
        }

        NotificationManager mNotificationManager =
                (NotificationManager)
                        getSystemService(NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Each post uses the fixed id 0, so a new notification replaces the one already shown
        // instead of adding another.
        mNotificationManager.notify(0, notification);
    }

    @Override
    public void onGeolocationRespond(Geolocation geolocation, Location location) {
        Logcat.e("Geofence respond");
        AirportModel airport = AirportModel.read(mActiveGeofenceId);
        User user = new User(getBaseContext());
        Calendar cal = Calendar.getInstance();

        // When the location is not near the airport, nothing is posted and the User record is left
        // unchanged.
        if (airport.isNearAirport(location)){
            sendNotification(mActiveGeofenceId);
            user.setLastAirportNotifiedId(mActiveGeofenceId);
            // The stored value is the time of this response in epoch milliseconds.
            user.setLastAirportNotifiedDate(cal.getTimeInMillis());


            Logcat.d("Geofence Detection",
                    getString(R.string.geofence_transition_notification_title,
                            Geofence.GEOFENCE_TRANSITION_ENTER,
                            mActiveGeofenceId));
        }

    }

    /**
     * A failed location lookup posts nothing and records nothing.
     */
    @Override
    public void onGeolocationFail(Geolocation geolocation) {

    }
}
