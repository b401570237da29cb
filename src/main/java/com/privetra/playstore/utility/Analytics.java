package com.privetra.playstore.utility;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.parse.ParseUser;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.LoungeModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Records the app's analytics events. No analytics service is connected, so each event is only
 * written to the log. The exceptions declared are the ones the callers catch.
 */
public class Analytics {

    public Analytics(Context context, Application application) throws PackageManager.NameNotFoundException {
    }

    public void syncPeopleProperties() throws JSONException {
        track("People", ParseUser.getCurrentUser().getObjectId());
    }

    public void trackIntroComplete(long firstOpenedMillis) throws JSONException {
        track("Intro Complete", (System.currentTimeMillis() - firstOpenedMillis) / 1000 + " s");
    }

    public void trackContentCreate(String type, AirportModel airport, LoungeModel lounge, JSONObject extra) throws JSONException {
        track("Content Create", type + " " + lounge.objectId);
    }

    public void trackContentAction(String action, String contentType, AirportModel airport, LoungeModel lounge, View view, JSONObject extra) throws JSONException {
        track("Content Action", action + " " + contentType + " " + lounge.objectId);
    }

    public void trackShareFromAction(String action, List<String> services) throws JSONException {
        track("Share", action + " " + services);
    }

    private void track(String event, String detail) {
        Logcat.d("Analytics", event + ": " + detail);
    }
}
