package com.privetra.playstore.utility;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.parse.ParseUser;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.LoungeModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Records the app's analytics events. No analytics service is connected; each event is built as
 * its JSON properties and written to the log.
 */
public class Analytics {

    private String mAppVersion;

    public Analytics(Context context, Application application) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        mAppVersion = packageInfo.versionName;
    }

    public void syncPeopleProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            properties.put("userId", user.getObjectId());
            properties.put("email", user.getEmail());
            properties.put("firstName", user.getString("firstName"));
        }
        track("People", properties);
    }

    public void trackIntroComplete(long firstOpenedMillis) throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("firstOpened", firstOpenedMillis);
        properties.put("seconds", (System.currentTimeMillis() - firstOpenedMillis) / 1000);
        track("Intro Complete", properties);
    }

    public void trackContentCreate(String type, AirportModel airport, LoungeModel lounge, JSONObject extra) throws JSONException {
        JSONObject properties = contentProperties(type, airport, lounge, extra);
        track("Content Create", properties);
    }

    public void trackContentAction(String action, String contentType, AirportModel airport, LoungeModel lounge, View view, JSONObject extra) throws JSONException {
        JSONObject properties = contentProperties(contentType, airport, lounge, extra);
        properties.put("action", action);
        track("Content Action", properties);
    }

    public void trackShareFromAction(String action, List<String> services) throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("action", action);
        properties.put("services", services != null ? services.toString() : null);
        track("Share", properties);
    }

    private JSONObject contentProperties(String type, AirportModel airport, LoungeModel lounge, JSONObject extra) throws JSONException {
        JSONObject properties = (extra != null) ? new JSONObject(extra.toString()) : new JSONObject();
        properties.put("type", type);
        if (airport != null) {
            properties.put("airport", airport.iata);
        }
        if (lounge != null) {
            properties.put("lounge", lounge.objectId);
        }
        return properties;
    }

    private void track(String event, JSONObject properties) throws JSONException {
        properties.put("appVersion", mAppVersion);
        Logcat.d("Analytics", event + " " + properties.toString());
    }
}
