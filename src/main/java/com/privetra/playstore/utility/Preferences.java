/*
 * Reads and writes app settings in the default SharedPreferences file, one key per value, with
 * each key name taken from a string resource through the stored Context. Getters return a fixed
 * default when a key is missing: true for the first-run, business-traveler and access-dialog
 * flags, false for the other flags, null for tokens and ids, 0 for the update millis, and a fixed
 * timestamp string for the date keys. Setters build the edit on the calling thread and commit it
 * on AsyncTask's background executor, so a getter called right after a setter can still see the
 * old value. resetLastTimeCheckIn is the one method that commits on the calling thread.
 */
package com.privetra.playstore.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.privetra.playstore.LBBooking.LBBookingDetails;
import com.privetra.playstore.LBBooking.LBCreditCode;
import com.privetra.playstore.PriveTraApplication;
import com.privetra.playstore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class Preferences {

    /**
     * -1 stands for "no value" wherever a number is read back, and NULL_STRING is null, so passing
     * it as a default makes a missing string key read as null.
     */
    public static final int NULL_INT = -1;
    public static final long NULL_LONG = -1L;
    /**
     * Marks a missing or cleared float, so a real stored -1 reads back the same as an absent one
     * in getLBCreditAmountChachedValue.
     */
    public static final float NULL_FLOAT = -1;
    public static final String NULL_STRING = null;
    public static final double NULL_DOUBLE = -1;

    /**
     * Opened from the default file, which User also uses.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Used only to resolve each key name from string resources.
     */
    private Context mContext;

    public Preferences(Context context) {
        // A null Context falls back to the application Context, so an instance can be made where
        // no Activity is at hand.
        if (context == null)
            context = PriveTraApplication.getContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mContext = context;
    }

    /**
     * Removes every key in the default preferences file, including the ones User stores. It
     * commits in the background after the setters' commits already queued, as they do.
     */
    public void clearPreferences() {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public boolean isBussinessTraveler() {
        String key = mContext.getString(R.string.prefs_key_business_traveler);
        // Defaults to true, so a user who never set this is treated as a business traveler.
        boolean value =  mSharedPreferences.getBoolean(key, true);
        return value;
    }

    public boolean isFirstRun() {
        String key = mContext.getString(R.string.prefs_key_first_run);
        // True until setFirstRun(false) has been committed, and true again after clearPreferences.
        boolean value = mSharedPreferences.getBoolean(key, true);
        return value;
    }

    public boolean isFirstRunLounges() {
        String key = mContext.getString(R.string.prefs_key_first_run_lounges);
        boolean value = mSharedPreferences.getBoolean(key, true);
        return value;
    }

    public String getCheckNewDataDate() {
        String key = mContext.getString(R.string.prefs_key_check_new_data);
        // The fallback string uses the same layout setLastTimeCheckIn writes, and this key reads
        // it again after resetLastTimeCheckIn removes the key.
        String value = mSharedPreferences.getString(key, "Thu Feb 25 10:08:14 PST 2016");
        return value;
    }
    public String getCheckUpdatedDataDate() {
        String key = mContext.getString(R.string.prefs_key_check_updated_data);
        String value = mSharedPreferences.getString(key, "Thu Feb 25 10:08:14 PST 2016");
        return value;
    }

    public long getUpdateCheckDateMillis() {
        String key = mContext.getString(R.string.prefs_key_update_check_date);
        // 0 when never stored, which is the epoch in millis.
        long value = mSharedPreferences.getLong(key, 0);
        return value;
    }

    public boolean isValidTrip() {
        String key = mContext.getString(R.string.prefs_key_valid_trip);
        boolean value = mSharedPreferences.getBoolean(key, false);
        return value;
    }


    public boolean showDialogAccessMethod() {
        String key = mContext.getString(R.string.prefs_key_dialog_access_method);
        // True until setShowDialogAccessMethod(false) has been committed.
        boolean value = mSharedPreferences.getBoolean(key, true);
        return value;
    }

    public Set<String> getViewedAdverts() {
        String key = mContext.getString(R.string.prefs_key_viewed_adverts);
        // A fresh empty set comes back when nothing is stored. A stored set is the platform's own
        // instance, which must not be changed in place; copy it, add to the copy and pass the copy
        // to setViewedAdverts.
        Set<String> value = mSharedPreferences.getStringSet(key, new HashSet<String>());
        return value;
    }

    public Set<String> getViewedCampaigns() {
        String key = mContext.getString(R.string.prefs_key_viewed_campaigns);
        Set<String> value = mSharedPreferences.getStringSet(key, new HashSet<String>());
        return value;
    }

    public boolean isFirstRunTrip() {
        String key = mContext.getString(R.string.prefs_key_first_run_trip);
        boolean value = mSharedPreferences.getBoolean(key, true);
        return value;
    }

    public String getLinkedInToken() {
        String key = mContext.getString(R.string.prefs_key_linkedin_token);
        // Missing tokens read as null; giving a setter null removes the key, since putString with
        // null acts as remove.
        String value = mSharedPreferences.getString(key, NULL_STRING);
        return value;
    }

    public String getLinkedInTokenSecret() {
        String key = mContext.getString(R.string.prefs_key_linkedin_token_secret);
        String value = mSharedPreferences.getString(key, NULL_STRING);
        return value;
    }

    public String getFoursquareToken() {
        String key = mContext.getString(R.string.prefs_key_foursquare_token);
        String value = mSharedPreferences.getString(key, NULL_STRING);
        return value;
    }

    public Calendar getLastTimeCheckIn() {
        String key = mContext.getString(R.string.prefs_key_lounge_time_check_in);
        // When nothing is stored, the fixed fallback string is parsed instead. The pattern must
        // stay the same one setLastTimeCheckIn formats with, so the stored text parses back.
        String dt = mSharedPreferences.getString(key, "Thu Feb 25 10:08:14 PST 2016");
        final Calendar cal = DateConvertor.stringToCalendar(dt, "EEE MMM dd HH:mm:ss zzz yyyy");
        return cal;

    }

    /**
     * Removes the check-in time and both data-check dates in one edit, so all three getters fall
     * back to their fixed default string. Unlike the setters, it commits on the calling thread and
     * blocks until written; a setter for one of these keys that is still queued in the background
     * runs later and writes its value back.
     */
    public void resetLastTimeCheckIn() {
        String key = mContext.getString(R.string.prefs_key_lounge_time_check_in);
        String key2 = mContext.getString(R.string.prefs_key_check_new_data);
        String key3 = mContext.getString(R.string.prefs_key_check_updated_data);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(key);
        editor.remove(key2);
        editor.remove(key3);
        editor.commit();
    }

    public String getCheckInLounge() {
        String key = mContext.getString(R.string.prefs_key_lounge_time_check_in_lounge);
        String value = mSharedPreferences.getString(key, Preferences.NULL_STRING);
        return value;
    }

    public ArrayList<String> getGeofenceList() {
        String key = mContext.getString(R.string.prefs_key_geofences);
        String value = mSharedPreferences.getString(key, Preferences.NULL_STRING);
        // A missing key gives an empty list rather than null; otherwise
        // ArrayConverter.convertStringToArray turns the text written by setGeofenceList back into
        // a list.
        return (value == null) ? new ArrayList<String>() : ArrayConverter.convertStringToArray(value);
    }

    public boolean isNotificationDeleted() {
        String key = mContext.getString(R.string.prefs_key_notification_delete);
        boolean deleted = mSharedPreferences.getBoolean(key, false);
        return deleted;
    }

    public boolean isMigration100() {
        String key = mContext.getString(R.string.prefs_key_migration_100);
        // False until setMigration100 runs; only clearing the whole file sets it back.
        boolean migrated = mSharedPreferences.getBoolean(key, false);
        return migrated;
    }


    public Float getLBCreditAmountChachedValue() {
        String key = mContext.getString(R.string.prefs_key_lbcredit_amount_cached_value);
        float value = mSharedPreferences.getFloat(key, NULL_FLOAT);
        // -1 is the "no value" mark, so it maps to null. setLBCreditAmountChachedValue(null)
        // stores -1 and this returns null, 12.5f is stored and returned as 12.5, and a real -1
        // also comes back as null.
        return (value == NULL_FLOAT) ? null : value;
    }

    public String getDefaultPaymentCurrency() {
        String key = mContext.getString(R.string.prefs_key_lbcurrency_default_payment_currency);
        String defaultCurrency = mSharedPreferences.getString(key, Preferences.NULL_STRING);
        return defaultCurrency;
    }

    public LBCreditCode getLBCreditCodeChachedValue(){
        String codeKey = mContext.getString(R.string.prefs_key_lbcredit_code_cached_value);
        String valueKey = mContext.getString(R.string.prefs_key_lbcredit_value_cached_value);
        String code = mSharedPreferences.getString(codeKey, Preferences.NULL_STRING);
        // Unlike the amount getter, a missing value stays -1 here instead of becoming null, and a
        // missing code is null. The result is always a new LBCreditCode, never null.
        Float value = mSharedPreferences.getFloat(valueKey, NULL_FLOAT);

        LBCreditCode lbcreditCode = new LBCreditCode();
        lbcreditCode.creditCode = code;
        lbcreditCode.creditValue = value;
        return lbcreditCode;
    }

    public void setBusinessTraveler(boolean businessTraveler) {
        String key = mContext.getString(R.string.prefs_key_business_traveler);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, businessTraveler);
        // AsyncTask.execute runs its tasks one at a time in submission order, so the commits of
        // two setter calls land in the order the calls were made.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setFirstRun(boolean firstRun) {
        String key = mContext.getString(R.string.prefs_key_first_run);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, firstRun);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setFirstRunLounges(boolean firstRunLounges) {
        String key = mContext.getString(R.string.prefs_key_first_run_lounges);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, firstRunLounges);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setCheckNewDataDate(String strDt) {
        String key = mContext.getString(R.string.prefs_key_check_new_data);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, strDt);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setCheckUpdatedDataDate(String strDt) {
        String key = mContext.getString(R.string.prefs_key_check_updated_data);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, strDt);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }


    public void setUpdateCheckMillis(long millis) {
        String key = mContext.getString(R.string.prefs_key_update_check_date);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(key, millis);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setValidTrip(boolean isValid) {
        String key = mContext.getString(R.string.prefs_key_valid_trip);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, isValid);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setShowDialogAccessMethod(boolean show) {
        String key = mContext.getString(R.string.prefs_key_dialog_access_method);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, show);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setViewedAdverts(Set<String> newAdvert) {
        String key = mContext.getString(R.string.prefs_key_viewed_adverts);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The given set replaces the stored one entirely; it is not merged with it.
        editor.putStringSet(key, newAdvert);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setViewedCampaigns(Set<String> newNotifcampaign) {
        String key = mContext.getString(R.string.prefs_key_viewed_campaigns);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(key, newNotifcampaign);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setFirstRunTrip(boolean isFirstRun) {
        String key = mContext.getString(R.string.prefs_key_first_run_trip);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, isFirstRun);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setLinkedInToken(String token) {
        String key = mContext.getString(R.string.prefs_key_linkedin_token);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, token);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setLinkedInTokenSecret(String token) {
        String key = mContext.getString(R.string.prefs_key_linkedin_token_secret);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, token);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setFoursquareToken(String token) {
        String key = mContext.getString(R.string.prefs_key_foursquare_token);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, token);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }


    public void setLastTimeCheckIn(Calendar calender) {
        String key = mContext.getString(R.string.prefs_key_lounge_time_check_in);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Formats with the same pattern getLastTimeCheckIn parses with, so the two must be changed
        // together.
        editor.putString(key, DateConvertor.calendarToString(calender, "EEE MMM dd HH:mm:ss zzz yyyy"));
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }


    public void setCheckInLounge(String geofenceId) {
        String key = mContext.getString(R.string.prefs_key_lounge_time_check_in_lounge);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, geofenceId);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }


    public void setGeofenceList(ArrayList<String> mGeofenceList) {
        String key = mContext.getString(R.string.prefs_key_geofences);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The list is flattened to a single string by ArrayConverter, which getGeofenceList turns
        // back into a list.
        editor.putString(key, ArrayConverter.convertArrayToString(mGeofenceList));
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }


    public void setNotificationDeleted() {
        String key = mContext.getString(R.string.prefs_key_notification_delete);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Only ever writes true; no method here writes false for this key.
        editor.putBoolean(key, true);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }


    public void setMigration100() {
        String key = mContext.getString(R.string.prefs_key_migration_100);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, true);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setLBCreditAmountChachedValue(Float value) {
        String key = mContext.getString(R.string.prefs_key_lbcredit_amount_cached_value);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // null is stored as -1, which getLBCreditAmountChachedValue turns back into null.
        editor.putFloat(key, (value == null) ? NULL_FLOAT : value);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setDefaultPaymenCurrency(String value) {
        String key = mContext.getString(R.string.prefs_key_lbcurrency_default_payment_currency);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // NULL_STRING is null, so a null value passes through as is and putString removes the key;
        // getDefaultPaymentCurrency then returns null.
        editor.putString(key, ((value == null) ? Preferences.NULL_STRING : value));
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setLBCreditCodeChachedValue(LBCreditCode lbCreditCode) {
        String codeKey = mContext.getString(R.string.prefs_key_lbcredit_code_cached_value);
        String valueKey = mContext.getString(R.string.prefs_key_lbcredit_value_cached_value);
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Code and value go into one edit, so they are committed together.
        editor.putString(codeKey, lbCreditCode.creditCode);
        editor.putFloat(valueKey, lbCreditCode.creditValue);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }

    public void setLBBookingDetails(LBBookingDetails lbBookingDetails) {
        String objectIdKey = mContext.getString(R.string.prefs_key_lbbookingdetails_objectid_value);
        String createdAtKey = mContext.getString(R.string.prefs_key_lbbookingdetails_createdat_value);
        String confirmationIdKey = mContext.getString(R.string.prefs_key_lbbookingdetails_confirmationid_value);
        String bookingIdKey = mContext.getString(R.string.prefs_key_lbbookingdetails_bookingid_value);
        // All four booking fields go into one edit and one commit, so they are written as a single
        // change.
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(objectIdKey, lbBookingDetails.objectId);
        editor.putString(createdAtKey, lbBookingDetails.createdAt);
        editor.putString(confirmationIdKey, lbBookingDetails.confirmationId);
        editor.putString(bookingIdKey, lbBookingDetails.bookingId);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }
}
