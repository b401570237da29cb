/*
 * Drives the app's first-run flow end to end under Robolectric, and checks the outcome in local
 * database rows, in preferences and in the user record the Parse server holds. Each test starts
 * from the launcher screen once first-start setup is done, then moves through the intro, profile
 * and picker screens by clicking their views. Screens are chained by hand: open clicks a view,
 * takes the intent the screen below asked to start, pauses that screen and builds the next one,
 * and back hands the finished screen's result to the screen below and resumes it. Server state is
 * read over the Parse REST API through rest, so checks see what was stored remotely rather than
 * the client's copy of the user. Saves and fetches finish asynchronously, so every check on them
 * polls through idleUntil or waits with idleFor.
 */
package com.privetra.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.privetra.playstore.activity.AirportsActivity;
import com.privetra.playstore.activity.CreditActivity;
import com.privetra.playstore.activity.CreditCardsActivity;
import com.privetra.playstore.activity.EliteStatusActivity;
import com.privetra.playstore.activity.IntroConnectActivity;
import com.privetra.playstore.activity.IntroProfileActivity;
import com.privetra.playstore.activity.MembershipsActivity;
import com.privetra.playstore.activity.TripActivity;
import com.privetra.playstore.database.data.AccessItemReadAllData;
import com.privetra.playstore.database.data.AirportReadAllData;
import com.privetra.playstore.database.data.LoungeReadWhereAirportData;
import com.privetra.playstore.database.model.AccessItemModel;
import com.privetra.playstore.database.model.AirlineModel;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.database.query.AccessItemReadAllQuery;
import com.privetra.playstore.database.query.AirportReadAllQuery;
import com.privetra.playstore.database.query.LoungeReadWhereAirportQuery;
import com.privetra.playstore.utility.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * Onboarding and access methods (issue 3) and the launcher / local database seed (issue 2), each
 * run from the launcher of a fresh install against the Parse server stand-in.
 */
public class OnboardingTest extends AppBase {

    /**
     * Object id of the access item that clicking the profile's US military checkbox selects; the
     * seeding test also expects it among the access items.
     */
    private static final String MILITARY = "qNDMxk7mh9";
    /**
     * Object id of the seeded airport whose IATA code is LHR; searching the airport picker for
     * heathrow leaves only this row, and the server's AirportId field is compared to it.
     */
    private static final String LHR = "Lq3mX8aPz1";

    /**
     * Preferences over the test application, used to read and set the first-run, lounge-seeding
     * and access-method-dialog flags that decide what the launcher and trip screen show.
     */
    private final Preferences mPrefs = new Preferences(RuntimeEnvironment.getApplication());

    // ---------------------------------------------------------------- issue 2: start and data

    @Test
    public void launcherRoutesByFirstRun() throws Exception {
        // The launcher is only built once seeding and the Parse user are in place, so the routing
        // seen here is the first-run routing and not a half-finished start.
        ready();
        Activity launcher = Robolectric.buildActivity(TripActivity.class).setup().get();
        // On a first run the launcher finishes itself and starts the intro screen instead of
        // showing trips.
        assertTrue(launcher.isFinishing());
        assertEquals(IntroConnectActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // The flag is cleared and then polled until it reads false, so the second launcher sees
        // the new value; that instance must stay open, start nothing and host its trip fragment.
        mPrefs.setFirstRun(false);
        assertTrue(idleUntil(() -> !mPrefs.isFirstRun()));
        FragmentActivity trip = Robolectric.buildActivity(TripActivity.class).setup().get();
        assertFalse(trip.isFinishing());
        assertNull(shadowOf(trip).getNextStartedActivity());
        assertNotNull(trip.getSupportFragmentManager().findFragmentById(R.id.activity_trip_container));
    }

    @Test
    public void firstStartSeedsLocalDatabase() throws Exception {
        // Seeding starts by itself on first start, and the lounge flag only turns false after that
        // work, so the counts below are checked once it is done: five airports, three lounges at
        // LHR, and items from each picker kind.
        assertTrue(idleUntil(() -> !mPrefs.isFirstRunLounges()));
        List<AirportModel> airports = ((AirportReadAllData) new AirportReadAllQuery(null).queryData()).getAirportModelList();
        assertEquals(5, airports.size());
        AirportModel lhr = AirportModel.read(LHR);
        assertEquals("LHR", lhr.iata);
        List<LoungeModel> lounges = ((LoungeReadWhereAirportData) new LoungeReadWhereAirportQuery(lhr).queryData()).getLoungeModelList();
        assertEquals(3, lounges.size());
        List<String> items = new ArrayList<String>();
        for (AccessItemModel item : ((AccessItemReadAllData) new AccessItemReadAllQuery().queryData()).getAccessItemModelList()) {
            items.add(item.objectId);
        }
        // The id list is the assertion message, so a failure shows which access items were
        // actually seeded.
        assertTrue(items.toString(), items.contains(MILITARY) && items.contains("ccAmexPlat") && items.contains("esBAGold01")
                && items.contains("pwqhul6tj9"));
    }

    // ---------------------------------------------------------------- issue 3: the jobs

    @Test
    public void introContinuesToProfileAndBackReturns() throws Exception {
        ready();
        Activity launcher = Robolectric.buildActivity(TripActivity.class).setup().get();
        // The screen the launcher started is reached through follow and must be the intro.
        Activity intro = follow(launcher);
        assertTrue(intro instanceof IntroConnectActivity);
        // Continue on the intro finishes the intro and starts the profile screen.
        intro.findViewById(R.id.activity_intro_connect_continue).performClick();
        assertTrue(intro.isFinishing());
        Activity profile = follow(intro);
        assertTrue(profile instanceof IntroProfileActivity);

        // Back on the profile does not just close it: the profile finishes and starts the intro
        // again, which is checked by following the profile's started activity.
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        assertTrue(follow(profile) instanceof IntroConnectActivity);
    }

    @Test
    public void firstNameIsSavedOnUserAndHintAnimates() throws Exception {
        // The profile is reached through the real launcher and intro, so it receives the intent
        // the intro sends.
        ActivityController<? extends Activity> profileC = profile();
        Activity profile = profileC.get();
        TextView hint = (TextView) profile.findViewById(R.id.fragment_intro_profile_enter_name_hint);
        // The hint's text is built up over time; after one second of main-looper time it must at
        // least start with the checked prefix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue("hint: " + hint.getText(), hint.getText().toString().startsWith("Lau"));

        ((TextView) profile.findViewById(R.id.fragment_intro_profile_enter_name)).setText("Ada");
        // The name only reaches the server after Back and a full teardown of the profile, and the
        // poll reads the server's record, not the local user.
        profile.onBackPressed();
        profileC.pause().stop().destroy();
        assertTrue(idleUntil(() -> "Ada".equals(serverUser().optString("firstName"))));
    }

    /** On a screen denser than one, an airport row's code is drawn at its dimension, not scaled twice. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void airportCodeKeepsItsSizeOnADenseScreen() throws Exception {
        // The xhdpi qualifier gives a density of 2, so a size scaled a second time would be twice
        // the dimension (for example 64 pixels instead of 32), far outside the half-pixel
        // tolerance.
        Activity airports = open(profile(), R.id.fragment_intro_profile_home_airport);
        ListView list = ((ListFragment) ((FragmentActivity) airports).getSupportFragmentManager()
                .findFragmentById(R.id.activity_airports_fragment)).getListView();
        // The list fills asynchronously from the database; five rows means every seeded airport is
        // shown.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 5));
        TextView code = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.fragment_airports_item_shortcut);
        // getDimension already returns pixels, the unit getTextSize uses, so the two compare
        // directly.
        assertEquals(airports.getResources().getDimension(R.dimen.global_metric_medium), code.getTextSize(), 0.5f);
    }

    @Test
    public void homeAirportIsPickedFromFilteredListAndSaved() throws Exception {
        ActivityController<? extends Activity> profileC = profile();
        Activity profile = profileC.get();
        TextView airportText = (TextView) profile.findViewById(R.id.fragment_intro_profile_home_airport_text);

        Activity airports = open(profileC, R.id.fragment_intro_profile_home_airport);
        assertTrue(airports instanceof AirportsActivity);
        ListView list = ((ListFragment) ((FragmentActivity) airports).getSupportFragmentManager()
                .findFragmentById(R.id.activity_airports_fragment)).getListView();
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 5));
        ((TextView) ((ActionBarActivity) airports).getSupportActionBar().getCustomView()
                .findViewById(R.id.actionbar_custom_view_search_text)).setText("heathrow");
        // The test expects the search to filter at once: right after setText only the matching
        // airport remains.
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the only row finishes the picker with RESULT_OK and passes the airport's local
        // row id as the airportId extra, not its Parse object id.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertTrue(airports.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(airports).getResultCode());
        assertEquals(AirportModel.read(LHR).getId().longValue(), shadowOf(airports).getResultIntent().getLongExtra("airportId", -1));
        // Once back delivers the result, the profile shows the IATA code and the server's user
        // gets the Parse object id as AirportId.
        back(profileC, airports);
        assertEquals("LHR", airportText.getText().toString());
        assertTrue(idleUntil(() -> LHR.equals(serverUser().optString("AirportId"))));

        // Up and Back without a pick return RESULT_CANCELED and change nothing
        for (boolean up : new boolean[]{true, false}) {
            // Up and Back are each tried in turn, and each must end the picker with
            // RESULT_CANCELED; the result is still handed back so the profile's handling of a
            // cancel is exercised.
            Activity cancelled = open(profileC, R.id.fragment_intro_profile_home_airport);
            if (up) {
                cancelled.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            } else {
                cancelled.onBackPressed();
            }
            assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
            back(profileC, cancelled);
        }
        assertEquals("LHR", airportText.getText().toString());
        // This reads the client's current user, so it checks that the cancelled results left the
        // local copy unchanged too.
        assertEquals(LHR, ParseUser.getCurrentUser().getString("AirportId"));
    }

    @Test
    public void accessItemPickersStoreTheChoiceAndOpenTheProfile() throws Exception {
        ActivityController<? extends Activity> profileC = profile();
        // Each row holds the profile view to click, the picker class that click must start, and
        // the access item to tap inside it.
        Object[][] pickers = {
                {R.id.fragment_intro_profile_lounge_membership, MembershipsActivity.class, "pwqhul6tj9"},
                {R.id.fragment_intro_profile_access_item, EliteStatusActivity.class, "esBAGold01"},
                {R.id.fragment_intro_profile_credit_card, CreditCardsActivity.class, "ccAmexPlat"}};
        for (Object[] p : pickers) {
            Activity picker = open(profileC, (Integer) p[0]);
            assertEquals(p[1], picker.getClass());
            tap(picker, (String) p[2]);
            // The local row and the server's AccessItems list are written at different times, so
            // one poll waits for both.
            assertTrue(idleUntil(() -> AccessItemModel.read((String) p[2]).selected
                    && serverAccessItems().contains((String) p[2])));
            picker.onBackPressed();
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            back(profileC, picker);
        }
        // After the loop one item is selected in each of the three groups, which is enough for
        // Continue to open the trip screen.
        assertEquals(1, AccessItemModel.getSelectedMembershipsSize());
        assertEquals(1, AccessItemModel.getSelectedEliteStatusSize());
        assertEquals(1, AccessItemModel.getSelectedCreditCardsSize());
        assertTrue(continues(profileC.get()));
    }

    @Test
    public void militarySwitchSelectsDeselectsAndIsUndoneWhenSaveFails() throws Exception {
        ActivityController<? extends Activity> profileC = profile();
        CheckBox military = (CheckBox) profileC.get().findViewById(R.id.fragment_intro_profile_us_military_class);

        // Each click is followed by a wait until the checkbox is enabled and the server list
        // agrees, which marks the end of that save.
        military.performClick();
        assertTrue(AccessItemModel.read(MILITARY).selected);
        assertTrue(idleUntil(() -> military.isEnabled() && serverAccessItems().contains(MILITARY)));
        military.performClick();
        assertFalse(AccessItemModel.read(MILITARY).selected);
        assertTrue(idleUntil(() -> military.isEnabled() && !serverAccessItems().contains(MILITARY)));

        // The user is gone from the server, so the next save fails and the local choice is undone
        rest("DELETE", "users/" + ParseUser.getCurrentUser().getObjectId(), null);
        // With the user deleted on the server this save fails; once the checkbox is enabled again
        // the local item must read as not selected.
        military.performClick();
        assertTrue(idleUntil(military::isEnabled));
        assertFalse(AccessItemModel.read(MILITARY).selected);
    }

    @Test
    public void creditCodeAddsCreditAndSharingCodeIsShown() throws Exception {
        ActivityController<? extends Activity> profileC = profile();
        CreditActivity credit = (CreditActivity) open(profileC, R.id.fragment_intro_profile_credit_code);
        TextView total = (TextView) credit.findViewById(R.id.activity_credit_total);
        TextView sharing = (TextView) credit.findViewById(R.id.activity_credit_sharing_code);
        // A new user starts with no credit, and the sharing code shown must be the one the server
        // holds for this user.
        assertTrue(idleUntil(() -> "Your credit: $0.00".equals(total.getText().toString())));
        assertTrue(idleUntil(() -> sharing.getText().toString().equals(sharingCode())));

        submitCode(credit, "LOUNGE25");
        // Memory may be collected while the server answers; the total must still arrive
        assertTrue(idleUntil(() -> {
            // The collection runs on every poll until the total shows the redeemed 25 dollars.
            System.gc();
            return "Your credit: $25.00".equals(total.getText().toString());
        }));
        // submitCode already waited for the button to be enabled again, so the message is read
        // without polling.
        assertEquals("The credit was added.", text(credit, R.id.activity_credit_code_message));

        credit.onBackPressed();
        back(profileC, credit);
        // The profile fetches the credit again on resume; Continue counts it once it has arrived
        // (nothing else is chosen, so "None of the above" then hides).
        assertTrue(idleUntil(() -> profileC.get().findViewById(R.id.fragment_intro_profile_none_of_above_class)
                .getVisibility() == View.INVISIBLE));
        assertTrue(continues(profileC.get()));
    }

    @Test
    public void continueOpensTripAndNextStartGoesStraightThere() throws Exception {
        ActivityController<? extends Activity> profileC = profile();
        ((CheckBox) profileC.get().findViewById(R.id.fragment_intro_profile_none_of_above_class)).performClick();
        // Ticking None of the above alone is enough: Continue opens the trip screen, finishes the
        // profile and clears the first-run flag.
        assertTrue(continues(profileC.get()));
        assertTrue(profileC.get().isFinishing());
        assertTrue(idleUntil(() -> !mPrefs.isFirstRun()));

        // A new launcher now stays open and starts nothing, the counterpart of the first-run
        // routing check.
        Activity next = Robolectric.buildActivity(TripActivity.class).setup().get();
        assertFalse(next.isFinishing());
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void accessMethodDialogOpensPickersAndContinueStopsIt() throws Exception {
        ready();
        // With first-run cleared the launcher goes straight to trips, where the access method
        // dialog appears while its preference is still set.
        mPrefs.setFirstRun(false);
        assertTrue(idleUntil(() -> !mPrefs.isFirstRun()));
        ActivityController<TripActivity> tripC = Robolectric.buildActivity(TripActivity.class).setup();
        // The dialog is added under its tag after setup, so it is polled for.
        assertTrue(idleUntil(() -> dialog(tripC.get()) != null));
        DialogFragment dialog = dialog(tripC.get());
        assertNotNull(dialog);
        // The dialog lives in its own window, so its views are searched from the root of one of
        // them rather than from the activity.
        View root = dialog.getDialog().findViewById(R.id.dialog_access_method_memberships).getRootView();
        assertEquals("0", text(root, R.id.dialog_access_method_memberships_active));
        // With nothing chosen the button says the user has no lounge access; after one choice it
        // reads Continue.
        assertEquals("I have no lounge access", text(root, R.id.dialog_access_method_no_methods));

        int[] rows = {R.id.dialog_access_method_elite_status, R.id.dialog_access_method_credit_cards,
                R.id.dialog_access_method_memberships};
        Class<?>[] pickers = {EliteStatusActivity.class, CreditCardsActivity.class, MembershipsActivity.class};
        Activity picker = null;
        // The rows are opened in order and every picker must be started for a result; all but the
        // last are backed out at once, leaving the memberships picker open for a tap.
        for (int i = 0; i < rows.length; i++) {
            picker = open(tripC, root, rows[i]);
            assertEquals(pickers[i], picker.getClass());
            assertTrue(picker.getIntent().getBooleanExtra("startForResult", false));
            if (i < rows.length - 1) {
                picker.onBackPressed();
                back(tripC, picker);
            }
        }
        tap(picker, "fzrF4gqjtE");
        assertTrue(idleUntil(() -> AccessItemModel.read("fzrF4gqjtE").selected));
        picker.onBackPressed();
        back(tripC, picker);
        // The dialog counts the new membership once the picker's result has been handed back and
        // the trip screen resumed.
        assertEquals("1", text(root, R.id.dialog_access_method_memberships_active));
        assertEquals("Continue", text(root, R.id.dialog_access_method_no_methods));

        // Continue clears the dialog preference, so a new trip screen shows no dialog even after
        // half a second.
        root.findViewById(R.id.dialog_access_method_no_methods).performClick();
        assertTrue(idleUntil(() -> !mPrefs.showDialogAccessMethod()));
        TripActivity again = Robolectric.buildActivity(TripActivity.class).setup().get();
        idleFor(500);
        assertNull(dialog(again));
    }

    // ---------------------------------------------------------------- issue 3: the rules

    @Test
    public void onlyOneSelectionPerGroup() throws Exception {
        ActivityController<? extends Activity> profileC = profile();

        // Memberships: the four Priority Pass items are one group
        Activity memberships = open(profileC, R.id.fragment_intro_profile_lounge_membership);
        // The picker saves on a background thread: the user's save is sent before the local row
        tap(memberships, "pwqhul6tj9");
        assertTrue(idleUntil(() -> serverAccessItems().contains("pwqhul6tj9") && AccessItemModel.read("pwqhul6tj9").selected));
        tap(memberships, "HnLe2zVZqW");
        // Tapping a second item of the same group replaces the first: the server keeps only the
        // new id and the two local rows swap.
        assertTrue(idleUntil(() -> serverAccessItems().toString().equals("[HnLe2zVZqW]")
                && !AccessItemModel.read("pwqhul6tj9").selected && AccessItemModel.read("HnLe2zVZqW").selected));
        assertFalse(AccessItemModel.read("pwqhul6tj9").selected);
        assertTrue(AccessItemModel.read("HnLe2zVZqW").selected);
        memberships.onBackPressed();
        back(profileC, memberships);

        // Elite status: one per airline, other airlines keep theirs; a second tap deselects
        Activity elite = open(profileC, R.id.fragment_intro_profile_access_item);
        // Each tap on an item with no selection in its group adds one; the assertion shows that
        // the later tap in a group deselects the earlier, so two stay selected, and tapping a
        // selected item again deselects it, leaving one.
        tap(elite, "esBAGold01");
        tap(elite, "esLHSenat1");
        tap(elite, "esBASilvr1");
        assertFalse(AccessItemModel.read("esBAGold01").selected);
        assertEquals(2, AccessItemModel.getSelectedEliteStatusSize());
        tap(elite, "esLHSenat1");
        assertEquals(1, AccessItemModel.getSelectedEliteStatusSize());
        // The server list is sorted, so it must hold exactly the surviving membership and elite
        // status in that order.
        assertTrue(idleUntil(() -> serverAccessItems().toString().equals("[HnLe2zVZqW, esBASilvr1]")));
    }

    @Test
    public void membershipsListWhenAnAirlineHasNoName() throws Exception {
        ActivityController<? extends Activity> profileC = profile();
        // One airline's name is cleared and saved locally before the memberships picker opens, and
        // the picker must still list the item and let it be selected.
        AirlineModel united = AirlineModel.read("arlUA00001");
        united.name = null;
        united.save();
        Activity memberships = open(profileC, R.id.fragment_intro_profile_lounge_membership);
        tap(memberships, "pwqhul6tj9");
        assertTrue(idleUntil(() -> AccessItemModel.read("pwqhul6tj9").selected));
    }

    @Test
    public void continueIsRefusedUntilSomethingIsChosen() throws Exception {
        ActivityController<? extends Activity> profileC = profile();
        Activity profile = profileC.get();
        // With nothing chosen Continue opens nothing and instead shows the general info dialog
        // under its tag, with the hint text.
        assertFalse(continues(profile));
        DialogFragment info = (DialogFragment) ((FragmentActivity) profile).getSupportFragmentManager()
                .findFragmentByTag("DIALOG_GENERAL_INFO");
        assertNotNull(info);
        assertTrue(texts(info.getDialog().getWindow().getDecorView())
                .contains("Choose how you get into lounges, or tick None of the above."));
        info.dismiss();

        CheckBox none = (CheckBox) profile.findViewById(R.id.fragment_intro_profile_none_of_above_class);
        // Ticking then unticking None of the above returns to nothing chosen, so Continue is
        // refused again and the first-run flag stays set.
        none.performClick();
        none.performClick();
        assertFalse(continues(profile));
        assertFalse(profile.isFinishing());
        assertTrue(mPrefs.isFirstRun());
    }

    @Test
    public void creditCodeIsRefusedWhenUnknownOrUsedTwice() throws Exception {
        ActivityController<? extends Activity> profileC = profile();
        CreditActivity credit = (CreditActivity) open(profileC, R.id.fragment_intro_profile_credit_code);
        TextView total = (TextView) credit.findViewById(R.id.activity_credit_total);
        TextView sharing = (TextView) credit.findViewById(R.id.activity_credit_sharing_code);
        // The sharing code has to be loaded before it can be submitted as one of the cases.
        assertTrue(idleUntil(() -> sharing.getText().length() > 0));

        // Cases run in order against one user: an unknown code, the user's own code, a first
        // redeem and a repeat of the same code; only the third adds credit, so the total ends at
        // ten dollars.
        String[][] cases = {
                {"NOSUCHCODE", "Unknown credit code."},
                {sharing.getText().toString(), "You cannot redeem your own sharing code."},
                {"WELCOME10", "The credit was added."},
                {"WELCOME10", "This credit code has already been used."}};
        for (String[] c : cases) {
            submitCode(credit, c[0]);
            assertEquals(c[1], text(credit, R.id.activity_credit_code_message));
        }
        assertTrue(idleUntil(() -> "Your credit: $10.00".equals(total.getText().toString())));
    }

    // ---------------------------------------------------------------- helpers

    /** Waits for the first-start work of a fresh install: the seeded database and the Parse user. */
    private void ready() throws Exception {
        // A user without an object id has not been saved on the server yet, and serverUser needs
        // that id.
        assertTrue(idleUntil(() -> !mPrefs.isFirstRunLounges() && ParseUser.getCurrentUser() != null
                && ParseUser.getCurrentUser().getObjectId() != null));
    }

    /** Launcher, intro, profile: returns the profile screen's controller. */
    private ActivityController<? extends Activity> profile() throws Exception {
        ready();
        Activity launcher = Robolectric.buildActivity(TripActivity.class).setup().get();
        Activity intro = follow(launcher);
        intro.findViewById(R.id.activity_intro_connect_continue).performClick();
        // The profile is built from the intro's own intent, so it gets whatever extras the intro
        // sends.
        ActivityController<? extends Activity> profileC = controllerFor(shadowOf(intro).getNextStartedActivity());
        // The profile screen saves and refetches the user on start
        idleFor(500);
        return profileC;
    }

    /**
     * The started intent only names its class, so the class is loaded by name; the cast is
     * unchecked because Class.forName returns Class<?>.
     */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> controllerFor(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the new activity through create, start, resume and visible, as a real launch
        // does.
        return Robolectric.buildActivity(c, intent).setup();
    }

    /** Clicks a view of the screen and starts the activity it asked for, the screen pausing below. */
    private static Activity open(ActivityController<? extends Activity> below, int viewId) throws Exception {
        // Searching the screen's decor view lets any view in its window be clicked.
        return open(below, below.get().getWindow().getDecorView(), viewId);
    }

    private static Activity open(ActivityController<? extends Activity> below, View root, int viewId) throws Exception {
        root.findViewById(viewId).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each open sees
        // only the start that this click caused.
        Intent next = shadowOf(below.get()).getNextStartedActivity();
        below.pause();
        Activity a = controllerFor(next).get();
        // A short idle lets the new screen's first loads run before the caller acts on it.
        idleFor(300);
        return a;
    }

    /** Hands the finished screen's result back to the screen below, which resumes. */
    private static void back(ActivityController<? extends Activity> below, Activity finished) throws Exception {
        // Only a finished screen has a result to hand back; the finished screen's own intent is
        // passed as the request the result answers.
        assertTrue(finished.isFinishing());
        shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // The result is delivered before resume, the same order Android follows when a started
        // screen returns.
        below.resume();
        idleFor(300);
    }

    /** Taps the row of an access item in a picker's expandable list, as a user does. */
    private static void tap(Activity picker, String objectId) throws Exception {
        ExpandableListView list = (ExpandableListView) picker.findViewById(android.R.id.list);
        // The picker sets its adapter asynchronously, so it is polled until it has groups.
        assertTrue(idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Every child of every group is searched by object id; the group is expanded first because
        // a child of a collapsed group has no flat list position.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (objectId.equals(((AccessItemModel) adapter.getChild(g, c)).objectId)) {
                    list.expandGroup(g);
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // The click goes through the list's item click handling with the child's id,
                    // as a user's tap does.
                    list.performItemClick(null, flat, adapter.getChildId(g, c));
                    idleFor(300);
                    return;
                }
            }
        }
        // An id missing from every group fails the test at once instead of waiting on a later
        // poll.
        throw new AssertionError(objectId + " not listed");
    }

    /** Clicks Continue on the profile; true when it opened the trip screen. */
    private static boolean continues(Activity profile) throws Exception {
        profile.findViewById(R.id.fragment_intro_profile_continue).performClick();
        idleFor(300);
        // Any other started screen, or none, counts as Continue being refused.
        Intent next = shadowOf(profile).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(TripActivity.class.getName());
    }

    private static void submitCode(CreditActivity credit, String code) throws Exception {
        ((TextView) credit.findViewById(R.id.activity_credit_code)).setText(code);
        View submit = credit.findViewById(R.id.activity_credit_code_submit);
        submit.performClick();
        // The button is polled until enabled, so the server's answer and message are in before the
        // caller reads them.
        assertTrue(idleUntil(submit::isEnabled));
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        // Returns null while the access method dialog is not shown.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("access_method");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The current user as stored on the server (read with the master key). */
    private static JSONObject serverUser() throws Exception {
        // Fetches the user record by object id on every call, so each poll sees the server's
        // current state.
        return rest("GET", "users/" + ParseUser.getCurrentUser().getObjectId(), null);
    }

    private static List<String> serverAccessItems() throws Exception {
        List<String> ids = new ArrayList<String>();
        // AccessItems is read as an array of objects that each carry an objectId; a missing field
        // leaves the list empty.
        JSONArray items = serverUser().optJSONArray("AccessItems");
        for (int i = 0; items != null && i < items.length(); i++) {
            ids.add(items.getJSONObject(i).getString("objectId"));
        }
        // Sorting makes the list's string form independent of the order the server returns.
        Collections.sort(ids);
        return ids;
    }

    /** The user's sharing code as the server holds it. */
    private static String sharingCode() throws Exception {
        // Selects the credit code of type sharing owned by this user, written as a Parse pointer
        // to the _User class and URL encoded for the where parameter.
        String where = URLEncoder.encode("{\"type\":\"sharing\",\"owner\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\""
                + ParseUser.getCurrentUser().getObjectId() + "\"}}", "UTF-8");
        JSONArray results = rest("GET", "classes/LBCreditCode?where=" + where, null).getJSONArray("results");
        // Anything other than exactly one match yields null, which never equals the text shown on
        // screen.
        return results.length() == 1 ? results.getJSONObject(0).getString("objectId") : null;
    }

    private static JSONObject rest(String method, String path, String body) throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        HttpURLConnection c = (HttpURLConnection) new URL(ctx.getString(R.string.parse_server_url) + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", ctx.getString(R.string.parse_application_id));
        // The master key lets these requests read and delete the user and its codes regardless of
        // access rules.
        c.setRequestProperty("X-Parse-Master-Key", "privetra-master");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // A body is written only when one is given; the GET and DELETE calls here pass null.
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // For status 400 and above getInputStream would throw, so the error stream is read and the
        // server's JSON error comes back as the result.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes the scanner return the whole stream as one token, and an empty
        // body becomes an empty JSON object.
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }
}
