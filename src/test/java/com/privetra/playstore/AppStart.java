package com.privetra.playstore;

import android.app.Activity;

import com.privetra.playstore.activity.TripActivity;
import com.privetra.playstore.utility.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (README): launches the launcher activity, follows what it
 * opens, prints the screen's texts and writes target/start.png. -Dstart.seen=true starts as a
 * returning user (onboarding done).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppBase {

    @Test
    public void start() throws Exception {
        final Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        if (Boolean.getBoolean("start.seen")) {
            preferences.setFirstRun(false);
            idleUntil(() -> !preferences.isFirstRun());
        }
        Activity a = Robolectric.buildActivity(TripActivity.class).setup().get();
        for (Activity next = follow(a); next != null; next = follow(a)) a = next;
        idleFor(Long.getLong("start.wait", 4000));
        System.out.println("SCREEN " + a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView()));
        shot(a, "target/start.png");
    }
}
