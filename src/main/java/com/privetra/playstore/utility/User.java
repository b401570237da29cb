/*
 * Sets up the anonymous Parse user for this install and keeps a few per-user values in the default
 * SharedPreferences file. setupParse turns on automatic users and saves the current user to the
 * server when it has no object id or a save is forced. It then hands off to setup, which fetches
 * the user and links the current ParseInstallation to it. The preference getters return empty
 * strings or 0 when nothing is stored, and each setter commits its edit on AsyncTask's background
 * executor, as those in Preferences do.
 */
package com.privetra.playstore.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.privetra.playstore.PriveTraApplication;
import com.privetra.playstore.R;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class User {

    public static final int NULL_INT = -1;
    public static final long NULL_LONG = -1L;
    public static final String NULL_STRING = null;
    public static final double NULL_DOUBLE = -1;

    private SharedPreferences mSharedPreferences;
    private Context mContext;
    /**
     * Current Parse user, read from ParseUser.getCurrentUser in setupParse and again in setup.
     */
    private ParseUser mParseUser;

    public User(Context context) {
        if(context == null)
            context = PriveTraApplication.getContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mContext = context;
    }

    public void setupParse(final boolean saveBoolean) {
        ParseUser.enableAutomaticUser(); // Create, login, and save an anonymous user.
        mParseUser = ParseUser.getCurrentUser();
        // A save is needed when the user has no object id yet, meaning it is not on the server, or
        // when the caller forces one with saveBoolean.
        if (mParseUser == null || //
                mParseUser.getObjectId() == null || //
                saveBoolean) {
            Logcat.d("save");
            // setup is called from the save callback with the outcome, so the fetch only follows a
            // finished save.
            mParseUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e==null)
                        setup(true, e);
                    else
                        setup(false, e);
                }
            });

        } else
        {
            Logcat.d("don't save");
            // The user is already saved and no save is forced, so the code goes straight to the
            // fetch.
            setup(true, null);
        }
    }

    private void setup(boolean login, ParseException e) {
        mParseUser = ParseUser.getCurrentUser();
        if (mParseUser != null) {
            // Fetching needs a successful save step and a session token; any other case falls to
            // the else branch.
            if (login && e == null && mParseUser.getSessionToken() != null) {
                mParseUser.fetchInBackground(new GetCallback<ParseUser>() {
                    @Override
                    public void done(ParseUser objectUser, ParseException e) {
                        // Runs before the error check, so the default ACL is set even when the
                        // fetch failed. With true as the second argument, Parse gives the current
                        // user read and write access on each new object.
                        ParseACL.setDefaultACL(new ParseACL(), true);

                        if (e != null)
                            Logcat.e(e.getMessage());
                        else
                        if (objectUser != null) {
                            if (objectUser.getObjectId() != null) {
                            }
                            // link the installation to this user if it isn't yet
                            ParseInstallation currentInstll = ParseInstallation.getCurrentInstallation();
                            // The installation's "user" field holds the user it is linked to, or
                            // null if it is linked to none.
                            ParseUser mUser = currentInstll.getParseUser("user");

                            // Relinks only when no user is linked or the linked one has a
                            // different object id. When they match, nothing is written, so
                            // OSVersion is also left as it is.
                            if (mUser == null || //
                                    !mUser.getObjectId().equals(objectUser.getObjectId())) {
                                if (objectUser != null) {
                                    currentInstll.put("user", objectUser);
                                }
                                Logcat.e(""+ Build.VERSION.SDK_INT);
                                // The API level is stored as a string, for example "23".
                                currentInstll.put("OSVersion", ""+Build.VERSION.SDK_INT);
                                // On success the installation id is logged; on failure only the
                                // message is logged and no retry is made.
                                currentInstll.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null)
                                            Logcat.e(ParseInstallation.getCurrentInstallation().getInstallationId());
                                        else
                                            Logcat.e(e.getMessage());
                                    }
                                });
                            }

                        }
                    }
                });
            } else {

                // Reached when the save failed or the user has no session token; the state is
                // logged and a short toast is shown.
                if (e != null)
                    Logcat.e("" + e.getMessage());
                Logcat.e(""+mParseUser);
                Logcat.e(""+(mParseUser.getSessionToken() != null));
                Logcat.e(""+mParseUser.getObjectId());
                Toast.makeText(mContext, "User no fetch!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean fetchReview() {
        String key = mContext.getString(R.string.prefs_key_user_fetch_review);
        // False until setFetchReview(true) has been committed.
        boolean value =  mSharedPreferences.getBoolean(key, false);
        return value;
    }

    public boolean isDeviceLinked() {
        String key = mContext.getString(R.string.prefs_key_user_link_device);
        boolean value =  mSharedPreferences.getBoolean(key, false);
        return value;
    }

    public String getLastAirportVisitedIata() {
        String key = mContext.getString(R.string.prefs_key_user_last_airport_visited_iata);
        // A missing value reads as an empty string, not null, so callers can compare it without a
        // null check.
        String airportIata = mSharedPreferences.getString(key,"");
        return airportIata;
    }

    public String getLastAirportVisitedDate() {
        String key = mContext.getString(R.string.prefs_key_user_last_airport_visited_date);
        String dateVisited = mSharedPreferences.getString(key, "");
        return dateVisited;
    }

    public String getLastAirportNotifiedId() {
        String key = mContext.getString(R.string.prefs_key_user_last_airport_notified_id);
        String idNotif = mSharedPreferences.getString(key, "");
        return idNotif;
    }

    public long getLastAirportNotifiedDate() {
        String key = mContext.getString(R.string.prefs_key_user_last_airport_notified_date);
        // A millis value, 0 when nothing has been stored.
        long dateNotified = mSharedPreferences.getLong(key, 0);
        return dateNotified;
    }

    public long getLastNotificationUpdatedDate() {
        String key = mContext.getString(R.string.prefs_key_user_notification_update_date);
        long value =  mSharedPreferences.getLong(key, 0);
        return value;
    }

    public void setFetchReview(boolean value) {
        String key = mContext.getString(R.string.prefs_key_user_fetch_review);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        // Committed on the background executor, so a getter called right after this may still
        // return the old value.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setDeviceLinked(boolean value) {
        String key = mContext.getString(R.string.prefs_key_user_link_device);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }


    public void setLastAirportVisitedIata(String iata) {
        String key = mContext.getString(R.string.prefs_key_user_last_airport_visited_iata);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, iata);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setLastAirportVisitedDate(String date) {
        String key = mContext.getString(R.string.prefs_key_user_last_airport_visited_date);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, date);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setLastAirportNotifiedId(String id) {
        String key = mContext.getString(R.string.prefs_key_user_last_airport_notified_id);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, id);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setLastAirportNotifiedDate(long date) {
        String key = mContext.getString(R.string.prefs_key_user_last_airport_notified_date);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(key, date);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setLastNotificationUpdatedDate(long millis) {
        String key = mContext.getString(R.string.prefs_key_user_notification_update_date);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(key, millis);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }
}
