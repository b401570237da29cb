/*
 * Initializes the app's libraries once per process, seeds the local reference database on first
 * launch, and then holds state that screens share. onCreate stores the application context first,
 * because getContext and getCurrentTrip later hand it to other code. It then sets up the local
 * database, the image loader and Parse, and only after that starts the seed. The seed's queries go
 * through one DatabaseCallManager and report to a single listener that counts completions. The
 * location and the trip live in static fields, so they last as long as the process and every
 * caller sees the same values.
 */
package com.privetra.playstore;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseObject;
import com.privetra.playstore.LBBooking.LBBookingOrder;
import com.privetra.playstore.LBBooking.LBMember;
import com.privetra.playstore.LBBooking.LBPaymentCard;
import com.privetra.playstore.LBBooking.LBTransaction;
import com.privetra.playstore.database.DatabaseCallListener;
import com.privetra.playstore.database.DatabaseCallManager;
import com.privetra.playstore.database.DatabaseCallTask;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.query.AccessItemCreateQuery;
import com.privetra.playstore.database.query.AccessRuleCreateQuery;
import com.privetra.playstore.database.query.AirlineCreateQuery;
import com.privetra.playstore.database.query.AirportCreateQuery;
import com.privetra.playstore.database.query.AllianceCreateQuery;
import com.privetra.playstore.database.query.AllianceTierCreateQuery;
import com.privetra.playstore.database.query.AmenityCreateQuery;
import com.privetra.playstore.database.query.LoungeCreateQuery;
import com.privetra.playstore.database.query.Query;
import com.privetra.playstore.entity.CurrentTrip;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.Preferences;
import com.privetra.playstore.utility.User;

import java.util.Arrays;
import java.util.List;

/**
 * Sets up the local database, the image loader and Parse (server and keys from
 * res/values/settings.xml), and holds the app-wide state: the last location fix and the current
 * trip.
 */
public class PriveTraApplication extends Application {

    /**
     * Set in onCreate and null until then, so the static getters that use it must not run before
     * the Application is created.
     */
    private static Context sContext;
    /**
     * Null until the first setLocation call, so readers must handle a missing fix.
     */
    private static Location sLocation;
    /**
     * Created lazily by getCurrentTrip, not in onCreate.
     */
    private static CurrentTrip sCurrentTrip;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();

        ActiveAndroid.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // The subclasses are registered before Parse.initialize, the order Parse expects, so
        // objects of these classes come back from the SDK as their own types.
        ParseObject.registerSubclass(LBPaymentCard.class);
        ParseObject.registerSubclass(LBTransaction.class);
        ParseObject.registerSubclass(LBBookingOrder.class);
        ParseObject.registerSubclass(LBMember.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        new User(this).setupParse(false);

        // Runs last, after ActiveAndroid is initialized, since the seed queries write into the
        // local database.
        seedLocalDatabase();
    }

    /**
     * On the first start, fills the reference tables from res/raw. The flag is cleared only when
     * every query has succeeded, so a failed or interrupted seed runs again on the next start.
     */
    private void seedLocalDatabase() {
        final Preferences preferences = new Preferences(this);
        if (!preferences.isFirstRunLounges()) {
            return;
        }

        final List<Query> queries = Arrays.<Query>asList(
                new AllianceCreateQuery(this),
                new AllianceTierCreateQuery(this),
                new AirlineCreateQuery(this),
                new AirportCreateQuery(this),
                new AmenityCreateQuery(this),
                new AccessItemCreateQuery(this),
                new AccessRuleCreateQuery(this),
                new LoungeCreateQuery(this));
        final DatabaseCallManager databaseCallManager = new DatabaseCallManager();

        DatabaseCallListener listener = new DatabaseCallListener() {
            // Both fields are touched only from the callbacks below. mFinished counts successes
            // and failures alike, so the total is reached even when some queries fail.
            private int mFinished = 0;
            private boolean mFailed = false;

            @Override
            public void onDatabaseCallRespond(DatabaseCallTask databaseCallTask, Data data) {
                finish(databaseCallTask);
            }

            @Override
            public void onDatabaseCallFail(DatabaseCallTask databaseCallTask, Exception e) {
                mFailed = true;
                finish(databaseCallTask);
            }

            private void finish(DatabaseCallTask databaseCallTask) {
                // Every task is released from the manager, whether it succeeded or failed.
                databaseCallManager.finishTask(databaseCallTask);
                // With the eight queries above, the eighth call of finish reaches queries.size()
                // whatever its outcome; for example, seven successes and one failure log "with
                // errors" and leave the first-run flag set.
                if (++mFinished == queries.size()) {
                    Logcat.d("Local database seed finished" + (mFailed ? " with errors" : ""));
                    if (!mFailed) {
                        preferences.setFirstRunLounges(false);
                    }
                }
            }
        };

        // The tasks run one after another on AsyncTask's serial executor, in this order.
        for (Query query : queries) {
            databaseCallManager.executeTask(query, listener);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static Location getLocation() {
        return sLocation;
    }

    public static void setLocation(Location location) {
        sLocation = location;
    }

    /**
     * The one trip of the app, loaded from preferences on first use. The trip screen gives it its
     * TripListAdapter.
     */
    public static CurrentTrip getCurrentTrip() {
        // The first call loads the trip from preferences; later calls return the same object, so
        // changes made through it are seen app-wide.
        if (sCurrentTrip == null) {
            sCurrentTrip = new CurrentTrip(sContext);
            sCurrentTrip.loadTrip();
        }
        return sCurrentTrip;
    }
}
