/*
 * Tests the airport-arrival notification path from end to end. The trip screen gains airports
 * through the airport picker, and each pick registers one geofence. The test then plays the
 * device: it sends geofence transitions to the registered PendingIntent, fires the scheduled alarm
 * and simulates a location fix. The helpers fall into the user's part (startTrip, addAirport) and
 * the device's part (transition, alarmAndFix, runStartedService, at). Each started IntentService
 * is taken from the application's started-service queue and run by hand, so the helpers must be
 * called in the order in which the app starts its services.
 */
package com.privetra.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.privetra.playstore.activity.AirportsActivity;
import com.privetra.playstore.activity.TripActivity;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.fragment.AirportsFragment;
import com.privetra.playstore.geofence.GeofenceCreateNotificationService;
import com.privetra.playstore.geofence.ReceiveTransitionsIntentService;
import com.privetra.playstore.utility.Preferences;
import com.privetra.playstore.utility.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Arrival notifications (issue 8): the trip screen registers a geofence per trip airport; the test
 * plays the device (location services send the enter transition, the alarm goes off, a location
 * fix arrives) and reads the notification.
 */
public class ArrivalTest extends AppBase {

    /**
     * These are object ids of seeded airports. The fences use them as request ids, and
     * AirportModel.read turns a request id back into its airport.
     */
    private static final String LHR = "Lq3mX8aPz1";
    private static final String JFK = "Jf9kT2wQe4";
    private static final String CDG = "Cd5rH7uYb2";

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The recorded fences are emptied before and after each test, so the counts in startTrip
        // and the order checks see only this test's fences.
        LocationServices.clearRegisteredGeofences();
    }

    @After
    public void tearDown() {
        LocationServices.clearRegisteredGeofences();
    }

    /** Job 1 and the rule "one fence per airport": each trip airport gets its own fence. */
    @Test
    public void tripAirportsAreWatchedOneFenceEach() throws Exception {
        startTrip(LHR, JFK, CDG);

        List<String> ids = new ArrayList<String>();
        // Fences must come back in the order the airports were added. Each must be centred on the
        // airport's stored coordinates and be a 5000 m, enter-only fence that never expires.
        for (Geofence fence : LocationServices.getRegisteredGeofences()) {
            AirportModel airport = AirportModel.read(fence.getRequestId());
            assertEquals(airport.locationLatitude, fence.getLatitude(), 1e-9);
            assertEquals(airport.locationLongitude, fence.getLongitude(), 1e-9);
            assertEquals(5000f, fence.getRadius(), 0f);
            assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, fence.getTransitionTypes());
            assertEquals(Geofence.NEVER_EXPIRE, fence.getExpirationDuration());
            ids.add(fence.getRequestId());
        }
        assertEquals(Arrays.asList(LHR, JFK, CDG), ids);
        final Preferences preferences = new Preferences(mApp);
        // The fenced-airport list in Preferences may lag behind the registration, so the test
        // waits for all three entries before comparing their order.
        assertTrue(idleUntil(() -> preferences.getGeofenceList().size() == 3));
        assertEquals(ids, preferences.getGeofenceList());
        // The fence's PendingIntent must target ReceiveTransitionsIntentService. Only CDG, the
        // last fence added, is checked.
        Intent transitions = shadowOf(LocationServices.getGeofencePendingIntent(CDG)).getSavedIntent();
        assertEquals(ReceiveTransitionsIntentService.class.getName(), transitions.getComponent().getClassName());
    }

    /**
     * Jobs 2-4: entering LHR sets the alarm 5 minutes on; when it goes off and the fix is at LHR,
     * "Lounges at LHR / 3 lounges are available here" is posted and opens the trip screen.
     */
    @Test
    public void arrivalAtTripAirportPostsItsLoungeCount() throws Exception {
        startTrip(LHR, JFK);

        // The earlier time here and the current time read after the transition bracket the alarm.
        // It must be set 300000 ms (5 × 60 × 1000) after the enter, within the time the transition
        // took to handle.
        long before = System.currentTimeMillis();
        transition(LHR, Geofence.GEOFENCE_TRANSITION_ENTER);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 5 * 60 * 1000 && alarm.triggerAtTime <= System.currentTimeMillis() + 5 * 60 * 1000);

        // This fix sits at the airport's coordinates, well inside the 5 km fence.
        Notification notification = alarmAndFix(alarm, at(51.47, -0.4543));
        assertNotNull(notification);
        assertEquals("Lounges at LHR", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("3 lounges are available here", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification is auto-cancel, so tapping it removes it.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TripActivity.class.getName(), open.getComponent().getClassName());
        // The app records LHR as the last notified airport. That write can land after the
        // notification is posted, hence the wait.
        assertTrue(idleUntil(() -> LHR.equals(new User(mApp).getLastAirportNotifiedId())));
    }

    /**
     * Rules: an exit transition sets no alarm; a fix away from the entered airport posts nothing;
     * the next arrival notifies that airport with its own count (CDG: one lounge); an airport
     * removed from the trip, also the last one, sets no alarm though its fence stays.
     */
    @Test
    public void onlyAFixNearTheEnteredAirportNotifiesWithItsCount() throws Exception {
        TripActivity trip = startTrip(LHR, CDG);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));

        // An exit transition must schedule no alarm at all.
        transition(LHR, Geofence.GEOFENCE_TRANSITION_EXIT);
        assertNull(alarms.getNextScheduledAlarm());

        // 6 km north of LHR, just outside its 5 km radius.
        transition(LHR, Geofence.GEOFENCE_TRANSITION_ENTER);
        // One degree of latitude is about 111 km, so adding 0.054° moves the fix about 6.0 km.
        // That places it beyond the 5000 m radius, and the alarm posts nothing.
        assertNull(alarmAndFix(alarms.getNextScheduledAlarm(), at(51.47 + 0.054, -0.4543)));

        // alarmAndFix cancels every notification first, so only CDG's notification can be read
        // here. CDG's single lounge gives the singular wording.
        transition(CDG, Geofence.GEOFENCE_TRANSITION_ENTER);
        Notification notification = alarmAndFix(alarms.getNextScheduledAlarm(), at(49.0097, 2.5479));
        assertNotNull(notification);
        assertEquals("Lounges at CDG", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("1 lounge is available here", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        final Preferences preferences = new Preferences(mApp);
        // The geofence list that follows shows this action removes CDG from the trip. CDG's fence
        // stays registered, yet an enter at CDG no longer schedules an alarm.
        TripTest.airportAction(trip, 1, 0);
        assertTrue(idleUntil(() -> preferences.getGeofenceList().equals(Arrays.asList(LHR))));
        transition(CDG, Geofence.GEOFENCE_TRANSITION_ENTER);
        assertNull(alarms.getNextScheduledAlarm());
        // Removing the remaining airport empties the list. An enter at LHR then sets no alarm
        // either.
        TripTest.airportAction(trip, 0, 0);
        assertTrue(idleUntil(() -> preferences.getGeofenceList().isEmpty()));
        transition(LHR, Geofence.GEOFENCE_TRANSITION_ENTER);
        assertNull(alarms.getNextScheduledAlarm());
    }

    /** A second arrival before the first alarm goes off: the alarm then carries the later airport. */
    @Test
    public void aLaterArrivalBeforeTheAlarmNotifiesThatAirport() throws Exception {
        startTrip(LHR, CDG);
        transition(LHR, Geofence.GEOFENCE_TRANSITION_ENTER);
        // No alarm fires between the two enters. The next scheduled alarm must notify for CDG, the
        // later of the two.
        transition(CDG, Geofence.GEOFENCE_TRANSITION_ENTER);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        Notification notification = alarmAndFix(alarms.getNextScheduledAlarm(), at(49.0097, 2.5479));
        assertNotNull(notification);
        assertEquals("Lounges at CDG", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /*
     * The user's part.
     */

    /** A returning user's trip screen, with the airports added through its "add airport" item. */
    private TripActivity startTrip(String... airportIds) throws Exception {
        final Preferences preferences = new Preferences(mApp);
        // Onboarding is marked done here. The lounge first-run flag is never set by the test, so
        // the wait also covers the app clearing that flag itself.
        preferences.setFirstRun(false);
        assertTrue(idleUntil(() -> !preferences.isFirstRun() && !preferences.isFirstRunLounges()));
        TripActivity trip = Robolectric.buildActivity(TripActivity.class).setup().get();
        for (String objectId : airportIds) {
            addAirport(trip, objectId);
        }
        final int count = airportIds.length;
        // Registration can happen after the picks return, so the test waits until the number of
        // fences equals the number of airports.
        assertTrue(idleUntil(() -> LocationServices.getRegisteredGeofences().size() == count));
        return trip;
    }

    private void addAirport(TripActivity trip, String objectId) throws Exception {
        // The menu item must be handled, and handling it starts the picker for a result.
        assertTrue(shadowOf(trip).clickMenuItem(R.id.fragment_trip_menu_add_airport));
        // The picker is built from the exact request intent, so the result handed back below
        // matches that request.
        Intent request = shadowOf(trip).getNextStartedActivityForResult().intent;
        AirportsActivity airports = Robolectric.buildActivity(AirportsActivity.class, request).setup().get();
        final ListView list = ((AirportsFragment) airports.getSupportFragmentManager()
                .findFragmentById(R.id.activity_airports_fragment)).getListView();
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        int position = 0;
        // This is a linear search by objectId over the loaded items, so the id must be among them.
        while (!objectId.equals(((AirportModel) list.getAdapter().getItem(position)).objectId)) {
            position++;
        }
        // The click passes a row view made by the adapter, and uses the position as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(airports).getResultCode());
        // The result is delivered by hand, as the system would deliver it after the picker
        // finishes. Idling then runs the fence registration that the result queued.
        shadowOf(trip).receiveResult(request, Activity.RESULT_OK, shadowOf(airports).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /*
     * The device's part.
     */

    /** Location services send a transition of the fence to the PendingIntent it was added with. */
    private void transition(String objectId, int transition) throws Exception {
        // Builds the intent extras that GeofencingEvent reads: the transition type and the list of
        // triggering fence ids.
        Intent event = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_LIST, new ArrayList<String>(Arrays.asList(objectId)));
        // Sending the fence's own PendingIntent starts the transitions service, which is then run
        // synchronously.
        LocationServices.getGeofencePendingIntent(objectId).send(mApp, 0, event);
        runStartedService(ReceiveTransitionsIntentService.class);
    }

    /**
     * The alarm goes off, the notification service asks for a fix and gets the given location.
     * Returns the notification then showing, or null.
     */
    private Notification alarmAndFix(ShadowAlarmManager.ScheduledAlarm alarm, Location location) throws Exception {
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications are cleared, so the first posted one can only come from this
        // alarm.
        notifications.cancelAll();
        // Sending the alarm's operation starts the notification service. Idling runs whatever that
        // send queued.
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LocationManager locationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the service runs so it can request that provider. The fix is
        // simulated only after the service has run and registered.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        runStartedService(GeofenceCreateNotificationService.class);
        shadowOf(locationManager).simulateLocation(location);
        // The 300 ms let the fix reach the service's listener and give the notification time to be
        // posted.
        idleFor(300);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    private void runStartedService(Class<? extends IntentService> service) {
        // The next started service must be of the expected class. A different service started
        // first fails the test.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertNotNull(started);
        assertEquals(service.getName(), started.getComponent().getClassName());
        // onHandleIntent runs here on the test thread, not on a service worker thread.
        Robolectric.buildIntentService(service, started).create().handleIntent();
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
