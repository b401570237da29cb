/*
 * Shared base for the app's Robolectric tests. Tests run with a paused main looper, so nothing
 * queued on it runs until a test idles it. After each test, the statics that would otherwise carry
 * over to the next application instance are cleared. The helpers drive the app as a device would:
 * idleUntil polls a condition while running main-looper work and sleeping so background threads
 * can progress, follow starts the activity that another activity requested, and texts and shot
 * read the resulting screen.
 */
package com.privetra.playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: each runs the real application (PriveTraApplication) against the Parse
 * server stand-in on this machine, started by stubs/parse-server/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppBase {

    @After
    public void resetStatics() throws Exception {
        // Parse's static set-up is cleared first. The application's two static fields are then
        // nulled by reflection, which works whatever their access. If either field is renamed,
        // getDeclaredField throws and every test fails in tear-down.
        ParseReset.destroy();
        for (String name : new String[]{"sCurrentTrip", "sLocation"}) {
            Field f = PriveTraApplication.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Runs the main looper and background work until the condition holds (or 20 s pass). */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline uses the wall clock because the paused looper never advances time on its
        // own. After 20000 ms the method returns false, so callers can assertTrue on the result.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each round first runs the main-looper tasks that are due, then checks the condition.
            // The 50 ms sleep gives Parse and other background threads time to post their results
            // onto the looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return true;
            Thread.sleep(50);
        }
        return false;
    }

    public static void idleFor(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        // The condition turns true only once the wall-clock end has passed, so the looper keeps
        // being idled for the whole span.
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Starts the activity that the given activity asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent means nothing was started, which ends a caller's follow loop.
        if (next == null) return null;
        // The target class is loaded by the name in the intent's component and built with that
        // same intent, so its extras reach the new activity.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(c, next).setup().get();
    }

    /** Every visible text on the screen, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not visible hides its whole subtree. Text views with empty text are
        // skipped.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    public static void shot(Activity a, String file) throws Exception {
        View v = a.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at a fixed 480×800 so it has a size
        // before drawing. The PNG is then written at quality 100.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
