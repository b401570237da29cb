/*
 * Robolectric tests that start TripActivity as a returning user, drive its menu, dialogs, trip
 * list and lounge pages, and check the result on screen and on the Parse server through master-key
 * REST calls. Each test first sets shared state: the trip keys in the default SharedPreferences
 * (savedTrip), the Preferences flags and the local models. Only then does it call returningUser,
 * which waits for the seed and a server user before it starts the activity. Saves and server
 * fetches finish later, so each check after an action waits with idleUntil or idleFor instead of
 * reading at once. The helpers at the end perform single UI steps, such as opening a menu dialog
 * or tapping a trip row, and idle after them.
 */
package com.privetra.playstore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.privetra.playstore.activity.LoungeDetailActivity;
import com.privetra.playstore.activity.PaymentsActivity;
import com.privetra.playstore.activity.PurchaseActivity;
import com.privetra.playstore.activity.TripActivity;
import com.privetra.playstore.database.DatabaseCallManager;
import com.privetra.playstore.database.model.AccessItemModel;
import com.privetra.playstore.database.model.AirlineModel;
import com.privetra.playstore.database.model.AdvertModel;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.AmenityModel;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.database.model.ReviewModel;
import com.privetra.playstore.database.model.UserModel;
import com.privetra.playstore.dialog.ProfilePopupDialogFragment;
import com.privetra.playstore.fragment.LoungeListFragment;
import com.privetra.playstore.fragment.ProfilePhotosFragment;
import com.privetra.playstore.fragment.ProfileReviewsFragment;
import com.privetra.playstore.fragment.TripFragment;
import com.privetra.playstore.utility.ArrayConverter;
import com.privetra.playstore.utility.DateConvertor;
import com.privetra.playstore.utility.Preferences;
import com.privetra.playstore.utility.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

/**
 * Issue 4: the trip screen (TripActivity + TripFragment), its lounge pages, buy button, account
 * dialogs, notifications, promotion, profile and the reference-data refresh, run from the launcher
 * against the Parse server stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripTest extends AppBase {

    /**
     * Server object ids of the airports, as AirportModel.read takes them and as a saved trip lists
     * them. Each constant is named for the code its row shows; for example, SFO's local row has
     * iata "SFO" after the refresh.
     */
    private static final String LHR = "Lq3mX8aPz1", JFK = "Jf9kT2wQe4", CDG = "Cd5rH7uYb2", FRA = "Fr8nV3sKd6", SFO = "Sf2pG6jLm9";
    /**
     * The check-new-data date that Preferences holds before any start-up refresh has run. A test
     * waits for the stored value to differ from it, which shows the refresh has ended. It is
     * written in the Date.toString pattern that startRefreshesReferenceDataFromServer parses.
     */
    private static final String DEFAULT_CHECK_DATE = "Thu Feb 25 10:08:14 PST 2016";
    /**
     * Airline object ids, as written under the trip airline key and as the LBTrip Airline field
     * holds them.
     */
    private static final String BA = "arlBA00001", LH = "arlLH00001";
    /**
     * Lounge names exactly as the list rows show them. row() matches a row by this text, while the
     * awaitPages strings spell the same names inline.
     */
    private static final String PLAZA = "Plaza Premium Lounge", NO1 = "No1 Lounge", GALLERIES = "Galleries Club",
            CENTURION = "Centurion Lounge", WINGTIPS = "Wingtips Lounge", SENATOR = "Senator Lounge", LUXX = "Luxx Lounge";

    // ------------------------------------------------------------------ jobs

    /** Job 1: add airports (AirportsActivity), pick the airline; saved as LBTrip; the trip and the access-method choice survive a restart. */
    @Test
    public void tripIsBuiltSavedAndRestored() throws Exception {
        // The access-method dialog is wanted and the promotion is left unviewed. No trip is saved
        // yet, so the screen starts with an empty trip.
        FragmentActivity a = returningUser(true, true);
        DialogFragment access = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("access_method");
        assertNotNull("access method dialog shows on a first trip screen", access);
        // The no-methods choice closes the dialog. The wait further down also expects
        // showDialogAccessMethod to be cleared by then.
        access.getDialog().findViewById(R.id.dialog_access_method_no_methods).performClick();

        final Context ctx = RuntimeEnvironment.getApplication();
        final SharedPreferences sp = tripPrefs();
        // The trip's server object id is kept under this key. It stays empty until the first
        // LBTrip save returns, so its length shows whether a trip exists on the server.
        final String idKey = ctx.getString(R.string.prefs_key_trip_object_id);
        // No airline is chosen yet, so adding the first airport opens the airline list, which the
        // next line takes as the latest AlertDialog.
        addAirport(a, "LHR");
        AlertDialog airlines = ShadowAlertDialog.getLatestAlertDialog();
        // Back must not dismiss the airline list: a trip without an airline is not valid and is
        // not saved.
        airlines.onBackPressed();
        assertTrue("without an airline the dialog stays", airlines.isShowing());
        pickAirline("British Airways"); // the trip is valid, so saved, once it has an airline
        assertTrue("the new LBTrip's id is kept", idleUntil(() -> sp.getString(idKey, "").length() > 0));
        // Kept to prove that adding a second airport updates this same LBTrip instead of creating
        // a new one.
        String tripId = sp.getString(idKey, "");
        addAirport(a, "JFK");
        // The first row shows only its IATA code because its class label is hidden. The second row
        // shows its class, which is Economy by default for an added airport.
        assertEquals(Arrays.asList("LHR", "JFK Economy"), tripRows(a));
        look(a, "t4-trip");

        // ArrayConverter splits the stored airport string back into a list, so size 2 means both
        // airports reached the preferences. The dialog flag must be cleared as well.
        assertTrue(idleUntil(() -> ArrayConverter.convertStringToArray(sp.getString(ctx.getString(R.string.prefs_key_trip_airports), "")).size() == 2
                && !new Preferences(ctx).showDialogAccessMethod()));
        assertEquals(tripId, sp.getString(idKey, ""));
        // A one-element array lets the waiting lambda keep the last fetched server row for the
        // assertions that follow.
        final JSONObject[] trip = new JSONObject[1];
        // The server save runs in the background, so the LBTrip is fetched again and again until
        // its Airports array has both legs.
        assertTrue(idleUntil(() -> (trip[0] = rest("GET", "classes/LBTrip/" + tripId, null)).getJSONArray("Airports").length() == 2));
        assertEquals(BA, trip[0].getString("Airline"));
        // The trip's User field holds the current user's object id as a plain string, not a
        // pointer.
        assertEquals(ParseUser.getCurrentUser().getObjectId(), trip[0].getString("User"));
        JSONArray legs = trip[0].getJSONArray("Airports");
        assertEquals("LHR", legs.getJSONObject(0).getString("Airport"));
        assertEquals("JFK", legs.getJSONObject(1).getString("Airport"));
        assertEquals("Economy", legs.getJSONObject(1).getString("Class"));

        // clickMenuItem returns true when the menu handled the item. The started PaymentsActivity
        // intent is then taken from the shadow's queue.
        assertTrue(shadowOf(a).clickMenuItem(R.id.fragment_trip_menu_payments));
        assertEquals(PaymentsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // restart drops only the in-memory trip, so the rows below are rebuilt from the saved
        // preferences. The cleared flag keeps the access-method dialog from showing again.
        FragmentActivity again = restart();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("access_method"));
        assertEquals(Arrays.asList("LHR", "JFK Economy"), tripRows(again));
    }

    /** Job 2: accessible / free / all pages of the chosen airport (amenity filter: see amenityFilterNarrowsEveryPage); a tap opens the lounge. */
    @Test
    public void loungePagesAndOpen() throws Exception {
        // The saved class codes map as swapRemoveAndUndo shows them: 200 is Economy, 100 is
        // Business and 400 is First.
        savedTrip(BA, new String[]{LHR, JFK}, "200", "200");
        FragmentActivity a = returningUser(false, false);
        // The first airport's pages show on start. pages() renders the three lists as one string:
        // here two accessible lounges, no free one, and three in all.
        awaitPages(a, "accessible[Plaza Premium Lounge, No1 Lounge] free[] all[Plaza Premium Lounge, No1 Lounge, Galleries Club]");
        // Tapping the second trip row switches the three pages to that airport's lounges.
        tapAirport(a, 1);
        awaitPages(a, "accessible[Wingtips Lounge] free[] all[Centurion Lounge, Wingtips Lounge]");
        look(a, "t4-lounges");

        ListView all = page(a, "all").getListView();
        // The lounge detail intent carries local database ids, so the expected values are read
        // through the models rather than given as server object ids.
        long centurion = LoungeModel.read("lgJFKcen01").getId();
        // Position 0 of the all page is CENTURION, since the previous awaitPages string lists it
        // first.
        all.performItemClick(all.getAdapter().getView(0, null, all), 0, all.getAdapter().getItemId(0));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(LoungeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(centurion, detail.getLongExtra("loungeId", -1));
        assertEquals((long) AirportModel.read(JFK).getId(), detail.getLongExtra("airportId", -1));
    }

    /** Job 3: a bookable lounge shows the price of cloud availability; Buy asks for an email, saves it, then opens PurchaseActivity. */
    @Test
    public void buyAsksForEmailThenOpensPurchase() throws Exception {
        savedTrip(BA, new String[]{LHR, JFK}, "200", "200");
        FragmentActivity a = returningUser(false, false);
        awaitPages(a, "accessible[Plaza Premium Lounge, No1 Lounge] free[] all[Plaza Premium Lounge, No1 Lounge, Galleries Club]");

        // The availability function is asked for the same booking lounge id that the local PLAZA
        // row holds. The first result's USD amount, read as an int, gives the text the row must
        // show; for example, 35 becomes "$35".
        JSONObject first = rest("POST", "functions/availability", "{\"BookingLoungeId\":\"LHR-PPL-T2\",\"currencies\":[\"USD\"]}")
                .getJSONArray("result").getJSONObject(0);
        String price = "$" + first.getJSONObject("currencies").getInt("USD");
        final View[] row = new View[1];
        // row() finds only laid-out children, so the wait covers both the layout and the price
        // arriving from the cloud call.
        assertTrue(idleUntil(() -> (row[0] = row(page(a, "accessible"), PLAZA)) != null && texts(row[0]).contains(price)));
        look(a, "t4-buy");

        // Tapping the buy area starts no purchase yet. The account has no email, so the email
        // dialog is shown first, as the assertions below check.
        row[0].findViewById(R.id.fragment_lounge_list_buy_linear_layout).performClick();
        idleFor(200);
        DialogFragment email = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("settings_email");
        assertNotNull("Buy asks for an email first", email);
        assertNull(shadowOf(a).getNextStartedActivity());
        look(email.getDialog().getWindow().getDecorView(), "t4-email");
        // The start-up refresh may end while the dialog is open: the pages are priced again and
        // the dialog's target page must stay.
        final Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        // The address is submitted only after the check date has changed, so the submit comes
        // after the refresh has repriced the pages.
        assertTrue(idleUntil(() -> !prefs.getCheckNewDataDate().equals(DEFAULT_CHECK_DATE)));
        // A fresh random address matches no account on the server, so the submit saves it
        // directly. An address already taken would ask for a link code instead, as in
        // takenEmailLinksDeviceWithCode.
        String address = "t4-buy-" + UUID.randomUUID() + "@example.com";
        ((TextView) email.getDialog().findViewById(R.id.dialog_settings_email)).setText(address);
        email.getDialog().findViewById(R.id.dialog_settings_email_submit).performClick();

        final Intent[] purchase = new Intent[1];
        // The purchase starts only after the email save returns, so the test waits for the next
        // started activity instead of reading it once.
        assertTrue(idleUntil(() -> (purchase[0] = shadowOf(a).getNextStartedActivity()) != null));
        assertEquals(PurchaseActivity.class.getName(), purchase[0].getComponent().getClassName());
        // The purchase intent names the lounge that the buy row belongs to, by local id and by
        // display name.
        assertEquals((long) LoungeModel.read("lgLHRplz01").getId(), purchase[0].getLongExtra("loungeId", -1));
        assertEquals(PLAZA, purchase[0].getStringExtra("loungeName"));
        assertEquals(address, rest("GET", "users/" + ParseUser.getCurrentUser().getObjectId(), null).getString("email"));
    }

    /** Job 4: an email already taken links this device to that account with the code the server sent; the pages show its access. */
    @Test
    public void takenEmailLinksDeviceWithCode() throws Exception {
        // Only one airport is saved, so only its two lounges are paged.
        savedTrip(BA, new String[]{JFK}, "200");
        FragmentActivity a = returningUser(false, false);
        awaitPages(a, "accessible[Wingtips Lounge] free[] all[Centurion Lounge, Wingtips Lounge]");
        String address = "t4-link-" + UUID.randomUUID() + "@example.com";
        // Another account owns the address and holds one access item pointer; its username,
        // password and email are all the address.
        JSONObject other = rest("POST", "users", "{\"username\":\"" + address + "\",\"password\":\"" + address + "\",\"email\":\"" + address
                + "\",\"AccessItems\":[{\"__type\":\"Pointer\",\"className\":\"LBAccessItem\",\"objectId\":\"ccAmexPlat\"}]}");
        // Entering the taken address makes the server create a link code row and makes the dialog
        // show its code field.
        DialogFragment dialog = requestLinkCode(a, address);
        // linkCode reads the newest unused code for this installation, which is the one the user
        // would have received.
        String code = linkCode().getString("code");

        ((TextView) dialog.getDialog().findViewById(R.id.dialog_settings_email_code)).setText(code);
        dialog.getDialog().findViewById(R.id.dialog_settings_email_submit).performClick();
        // Linking has succeeded when three things hold: the current user is now the other account,
        // its access item is marked selected locally, and the email dialog has closed.
        assertTrue(idleUntil(() -> other.getString("objectId").equals(ParseUser.getCurrentUser().getObjectId())
                && AccessItemModel.read("ccAmexPlat").selected && !showing(dialog)));
        // That access item makes CENTURION both accessible and free, which the first awaitPages
        // did not show.
        awaitPages(a, "accessible[Centurion Lounge, Wingtips Lounge] free[Centurion Lounge] all[Centurion Lounge, Wingtips Lounge]");
    }

    /** Job 5: the five notification switches save on the user. */
    @Test
    public void notificationSettingsSaveOnUser() throws Exception {
        // The five switches, in the order of the server fields checked below.
        final List<CompoundButton> switches = notificationSwitches();
        look(switches.get(0).getRootView(), "t4-notification-settings");
        // One click per switch flips its state and starts its save. While a switch is disabled,
        // the wait below counts its save as unfinished.
        for (CompoundButton s : switches) s.performClick();
        assertTrue(idleUntil(() -> {
            for (CompoundButton s : switches) if (!s.isEnabled()) return false;
            return true;
        }));
        JSONObject user = rest("GET", "users/" + ParseUser.getCurrentUser().getObjectId(), null);
        // After one click each, four fields read true and the near-airport field reads false. So
        // that switch started checked and the other four started unchecked.
        assertTrue(user.getBoolean("notifSettingsGeneral"));
        assertTrue(user.getBoolean("notifSettingLikes"));
        assertTrue(user.getBoolean("notifSettingPopular"));
        assertFalse(user.getBoolean("notifSettingNearAirport"));
        assertTrue(user.getBoolean("notifSettingDataUpdates"));
    }

    /** Issue 19: a switch whose save fails goes back once, with one error, and saves no more. */
    @Test
    public void notificationSwitchesGoBackOnceWhenTheSaveFails() throws Exception {
        final List<CompoundButton> switches = notificationSwitches();
        // Deleting the current user on the server makes every later save of the settings fail.
        rest("DELETE", "users/" + ParseUser.getCurrentUser().getObjectId(), null);
        // Toasts are counted from here, so earlier toasts do not shift the expected total of five,
        // one for each failed switch.
        final int toasts = ShadowToast.shownToastCount();
        for (CompoundButton s : switches) s.performClick();
        assertTrue(idleUntil(() -> ShadowToast.shownToastCount() >= toasts + 5));
        // The extra second of idling gives any retry or second error toast time to show; the exact
        // count proves there was none.
        idleFor(1000);
        assertEquals(toasts + 5, ShadowToast.shownToastCount());
        // Each switch is enabled again and back at its state before the click, so only the
        // near-airport switch is checked.
        for (CompoundButton s : switches) assertTrue(s.isEnabled() && s.isChecked() == (s.getId() == R.id.dialog_notifications_nearby_airport));
    }

    /** Issue 19: the access-method dialog shows the methods already held, and a failed military save is undone once. */
    @Test
    public void accessMethodDialogShowsHeldMethodsAndUndoesAFailedSave() throws Exception {
        // The seed must have stored both access items before they can be marked selected locally.
        assertTrue(idleUntil(() -> AccessItemModel.read("ccAmexPlat") != null && AccessItemModel.read("qNDMxk7mh9") != null));
        // Both items are held locally before the screen starts, so the dialog opens with them
        // checked.
        for (String id : new String[]{"ccAmexPlat", "qNDMxk7mh9"}) {
            AccessItemModel item = AccessItemModel.read(id);
            item.selected = true;
            item.save();
        }
        // The access-method dialog is wanted this time, and the promotion stays marked as viewed.
        FragmentActivity a = returningUser(true, false);
        DialogFragment access = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("access_method");
        final CompoundButton military = (CompoundButton) access.getDialog().findViewById(R.id.dialog_access_method_military);
        TextView proceed = (TextView) access.getDialog().findViewById(R.id.dialog_access_method_no_methods);
        assertTrue(military.isChecked());
        // With methods held, the no-methods button reads Continue.
        assertEquals("Continue", proceed.getText().toString());
        // Unchecking military still leaves the other held item, so the button keeps its Continue
        // text. The switch is enabled again once the save ends.
        military.performClick();
        assertTrue(idleUntil(military::isEnabled));
        assertEquals("Continue", proceed.getText().toString());

        // The server user is deleted so that the next change, checking military again, fails to
        // save.
        rest("DELETE", "users/" + ParseUser.getCurrentUser().getObjectId(), null);
        military.performClick();
        // A failed save is undone: the switch comes back enabled and unchecked.
        assertTrue(idleUntil(() -> military.isEnabled() && !military.isChecked()));
        // After another second it is still unchecked and the local item is not selected. So the
        // undo happened once and was not itself reverted.
        idleFor(1000);
        assertTrue(military.isEnabled() && !military.isChecked());
        assertFalse(AccessItemModel.read("qNDMxk7mh9").selected);
    }

    /** Issue 19: an email set on the account does not become its password. */
    @Test
    public void emailIsNotThePassword() throws Exception {
        FragmentActivity a = returningUser(false, false);
        // The email menu item opens the settings_email dialog. The short idle lets the dialog
        // fragment attach.
        assertTrue(shadowOf(a).clickMenuItem(R.id.fragment_trip_menu_email));
        idleFor(200);
        DialogFragment email = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("settings_email");
        String address = "t19-" + UUID.randomUUID() + "@example.com";
        ((TextView) email.getDialog().findViewById(R.id.dialog_settings_email)).setText(address);
        email.getDialog().findViewById(R.id.dialog_settings_email_submit).performClick();
        // The object id is read once, so the lambda below queries the same user each time.
        String me = ParseUser.getCurrentUser().getObjectId();
        assertTrue(idleUntil(() -> address.equals(rest("GET", "users/" + me, null).optString("email"))));
        // The login needs the account's username as the server holds it, so it is read back after
        // the email save.
        String username = rest("GET", "users/" + me, null).getString("username");
        Context ctx = RuntimeEnvironment.getApplication();
        // This logs in as a client, with the client key rather than the master key, using the
        // address as the password. Any status of 400 or more means the email did not become the
        // password.
        HttpURLConnection login = (HttpURLConnection) new URL(ctx.getString(R.string.parse_server_url) + "login?username="
                + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(address, "UTF-8")).openConnection();
        login.setRequestProperty("X-Parse-Application-Id", ctx.getString(R.string.parse_application_id));
        login.setRequestProperty("X-Parse-Client-Key", ctx.getString(R.string.parse_client_key));
        assertTrue(login.getResponseCode() >= 400);
    }

    /** Job 6: the user's LBNotification rows are stored and listed newest first; an avatar opens the author's popup. */
    @Test
    public void notificationsFeedListsRowsAndOpensAuthor() throws Exception {
        FragmentActivity a = returningUser(false, false);
        String me = ParseUser.getCurrentUser().getObjectId();
        // The author has a first name, a bio and a ProfileIcon file, which the popup is later
        // checked against.
        JSONObject author = rest("POST", "users", "{\"username\":\"t4-author-" + UUID.randomUUID() + "\",\"password\":\"pw-" + UUID.randomUUID()
                + "\",\"firstName\":\"Nora\",\"bio\":\"Lounge hopper\",\"ProfileIcon\":{\"__type\":\"File\",\"name\":\"nora.png\"}}");
        // Each notification is readable only by the current user, so the app's query under that
        // user returns it.
        String acl = ",\"ACL\":{\"" + me + "\":{\"read\":true}}";
        rest("POST", "classes/LBNotification", "{\"User\":\"" + me + "\",\"author\":\"" + author.getString("objectId")
                + "\",\"Message\":\"Nora liked your review\",\"type\":\"review-like\"" + acl + "}");
        // Posted second, so it is the newer row and must be listed first.
        rest("POST", "classes/LBNotification", "{\"User\":\"" + me + "\",\"Message\":\"Welcome aboard\",\"type\":\"general\"" + acl + "}");

        assertTrue(shadowOf(a).clickMenuItem(R.id.fragment_trip_menu_notifications));
        idleFor(200);
        DialogFragment feed = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("notification_list");
        final ListView list = (ListView) feed.getDialog().findViewById(R.id.dialog_notification_list_list);
        // Both rows arrive from the server after the dialog opens, so the count is awaited.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
        // Each row is bound into a new view (a null convertView), so its texts come from that
        // row's data alone.
        View newest = list.getAdapter().getView(0, null, list);
        View older = list.getAdapter().getView(1, null, list);
        assertTrue(texts(newest).contains("Welcome aboard"));
        assertTrue(texts(older).contains("Nora liked your review"));
        look(feed.getDialog().getWindow().getDecorView(), "t4-feed");

        // The author's UserModel must be stored locally before the avatar is tapped, since the
        // popup is checked for that user's name and bio.
        assertTrue(idleUntil(() -> UserModel.read(author.getString("objectId")) != null));
        older.findViewById(R.id.fragment_notifications_item_photo).performClick();
        idleFor(200);
        ProfilePopupDialogFragment popup = (ProfilePopupDialogFragment) a.getSupportFragmentManager().findFragmentByTag("user_popup");
        assertNotNull(popup);
        List<String> shown = texts(popup.getDialog().getWindow().getDecorView());
        // The popup shows the author's first name and bio; the assertion message lists every text
        // found.
        assertTrue(shown.toString(), shown.contains("Nora") && shown.contains("Lounge hopper"));
        look(popup.getDialog().getWindow().getDecorView(), "t4-popup");
    }

    /** A feed row reused while its author and liked photo are still fetched keeps what its new notification shows. */
    @Test
    public void reusedFeedRowKeepsItsOwnAvatarAndImage() throws Exception {
        FragmentActivity a = returningUser(false, false);
        String me = ParseUser.getCurrentUser().getObjectId();
        // An author with no profile icon, so the row keeps the placeholder avatar.
        JSONObject author = rest("POST", "users", "{\"username\":\"t4-author-" + UUID.randomUUID() + "\",\"password\":\"pw-" + UUID.randomUUID() + "\",\"firstName\":\"Ada\"}");
        // A visible LBImage owned by the author. The image-like notification below names it in its
        // object field, so its row would show the liked photo once fetched.
        String image = rest("POST", "classes/LBImage", "{\"Owner\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + author.getString("objectId")
                + "\"},\"parent\":\"lgLHRplz01\",\"FullSizeUrl\":\"http://localhost:1337/static/lounge-photo.png\",\"Hidden\":false}").getString("objectId");
        String acl = ",\"ACL\":{\"" + me + "\":{\"read\":true}}";
        rest("POST", "classes/LBNotification", "{\"User\":\"" + me + "\",\"author\":\"" + author.getString("objectId")
                + "\",\"Message\":\"Ada liked your photo\",\"type\":\"image-like\",\"object\":\"" + image + "\"" + acl + "}");
        rest("POST", "classes/LBNotification", "{\"User\":\"" + me + "\",\"Message\":\"Welcome aboard\",\"type\":\"general\"" + acl + "}");

        assertTrue(shadowOf(a).clickMenuItem(R.id.fragment_trip_menu_notifications));
        // executePendingTransactions attaches the dialog at once, without idling, so no row has
        // been bound by the time the list's parent is hidden.
        a.getSupportFragmentManager().executePendingTransactions();
        DialogFragment feed = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("notification_list");
        final ListView list = (ListView) feed.getDialog().findViewById(R.id.dialog_notification_list_list);
        // Rows are bound here only, as the list binds rows scrolled into sight: the like's row as
        // soon as it is listed, then reused while its author and photo are still fetched.
        ((View) list.getParent()).setVisibility(View.GONE);
        final View[] row = new View[1];
        // Row 1 is the older image-like notification; binding it starts the fetches of its author
        // and photo.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2 && (row[0] = list.getAdapter().getView(1, null, list)) != null));
        // The same View is immediately bound to row 0, the general notification, while those
        // fetches are still running.
        list.getAdapter().getView(0, row[0], list);
        // 1.5 seconds of idling let the image-like row's fetches finish.
        idleFor(1500);
        // The reused row keeps the placeholder avatar and a hidden image view. So the late results
        // for the like did not land on a row that now shows another notification.
        assertEquals(a.getResources().getDrawable(R.drawable.img_notifications_placeholder).getConstantState(),
                ((ImageView) row[0].findViewById(R.id.fragment_notifications_item_photo)).getDrawable().getConstantState());
        assertEquals(View.GONE, row[0].findViewById(R.id.fragment_notifications_item_image).getVisibility());
    }

    /** Job 7: the server's advert shows once; Learn more opens its URL with the placeholders filled. */
    @Test
    public void promotionShowsOnceAndOpensFilledUrl() throws Exception {
        savedTrip(BA, new String[]{LHR, JFK}, "200", "200");
        // Needed for its coordinates; waitForSeed also makes sure the lounges are stored before
        // the launch.
        AirportModel lhr = waitForSeed(LHR);
        // The promotion is left unviewed, so the trip screen shows the advert.
        FragmentActivity a = returningUser(false, true);
        // The trip screen asks for a fix; the rows then show how far away each airport is.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lhr.locationLatitude);
        here.setLongitude(lhr.locationLongitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The first row is at the fix, so it reads 0 miles. The second must show a four-digit
        // number of miles, from 1000 to 9999.
        assertTrue(idleUntil(() -> distance(a, 0).equals("0 miles away") && distance(a, 1).matches("\\d{4} miles away")));

        // The placeholders are filled as follows. member is the current user's object id. trip is
        // empty, and savedTrip writes no trip object id. airport is the first trip airport. within
        // is the airport the fix lies at.
        assertEquals("http://localhost:1337/static/promo.html?member=" + ParseUser.getCurrentUser().getObjectId()
                + "&trip=&airport=LHR&within=LHR", learnMore(a));

        final Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        // Showing the advert records its id in the viewed set, which is checked after the restart
        // below.
        assertTrue(idleUntil(() -> prefs.getViewedAdverts().contains("adPromo001")));
        assertTrue("stored with its content", AdvertModel.read("adPromo001").content.contains("Save on your next lounge visit"));
        // A second advert, readable by all but with a campaign that ended in the past; it must not
        // be shown either.
        String ended = rest("POST", "classes/LBAdvert", "{\"Name\":\"Ended offer\",\"Hidden\":false,\"URL\":\"http://localhost:1337/static/promo.html\","
                + "\"startDate\":{\"__type\":\"Date\",\"iso\":\"2020-01-01T00:00:00.000Z\"},\"endDate\":{\"__type\":\"Date\",\"iso\":\"2020-02-01T00:00:00.000Z\"},"
                + "\"ACL\":{\"*\":{\"read\":true}}}").getString("objectId");
        try {
            FragmentActivity again = restart();
            // The wait ends only once the fragment has stored the adverts and its database task
            // list is empty. So a missing dialog below is a decision, not a dialog that has yet to
            // appear.
            assertTrue(idleUntil(() -> advertsStored(again)));
            assertNull("shown once, and not after its campaign", again.getSupportFragmentManager().findFragmentByTag("promotion"));
        } finally {
            // The ended advert is removed even when an assertion fails, so later tests never see
            // it.
            rest("DELETE", "classes/LBAdvert/" + ended, null);
        }
    }

    /** With no fix known, Learn more writes "none" for %withinAirport%, as for the other unknowns. */
    @Test
    public void promotionWithoutFixIsWithinNone() throws Exception {
        savedTrip(BA, new String[]{LHR, JFK}, "200", "200");
        // Clearing the application's location means no fix is known when Learn more builds the
        // URL.
        PriveTraApplication.setLocation(null);
        String url = learnMore(returningUser(false, true));
        // Only the tail of the URL is compared, because the member id differs from run to run.
        assertTrue(url, url.endsWith("&airport=LHR&within=none"));
    }

    /** Job 8: the profile lists the user's photos and reviews; deleting hides each on the server, then the empty state shows. */
    @Test
    public void profileListsReviewsAndDeletesThem() throws Exception {
        // Reviews and a photo are created through the Parse SDK as the current user, after the
        // screen has started.
        FragmentActivity a = returningUser(false, false);
        ParseUser me = ParseUser.getCurrentUser();
        final List<ParseObject> reviews = new ArrayList<>();
        // Two reviews of two lounges, each with its own content, so the deleted one can be told
        // apart later.
        for (String[] r : new String[][]{{"lgLHRplz01", "Good buffet"}, {"lgJFKcen01", "Great cocktails"}}) {
            ParseObject review = new ParseObject("LBReview");
            review.put("User", me.getObjectId());
            review.put("Lounge", r[0]);
            review.put("Content", r[1]);
            review.put("Rating", 3);
            review.put("Hidden", false);
            reviews.add(review);
        }
        ParseObject photo = new ParseObject("LBImage");
        // Owner is a pointer to the user object, while the reviews keep User as an id string.
        photo.put("Owner", me);
        photo.put("parent", "lgLHRplz01");
        photo.put("FullSizeUrl", "http://localhost:1337/static/lounge-photo.png");
        photo.put("Hidden", false);
        final int[] saved = {0};
        // Each successful save callback adds one and a failed save adds nothing, so the wait for 3
        // needs all three saves to succeed.
        for (ParseObject o : Arrays.asList(reviews.get(0), reviews.get(1), photo)) o.saveInBackground(e -> saved[0] += e == null ? 1 : 0);
        assertTrue(idleUntil(() -> saved[0] == 3));

        assertTrue(shadowOf(a).clickMenuItem(R.id.fragment_trip_menu_profile));
        idleFor(200);
        DialogFragment profile = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("profile");
        // child waits until the profile dialog has a child fragment of that type with a view.
        final ProfileReviewsFragment page = child(profile, ProfileReviewsFragment.class);
        final GridView photos = (GridView) child(profile, ProfilePhotosFragment.class).getView().findViewById(R.id.fragment_profile_photos_grid);
        assertTrue(idleUntil(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1));
        // Both reviews must load, while the photo grid holds the single image.
        assertTrue(idleUntil(() -> page.getListAdapter() != null && page.getListAdapter().getCount() == 2));
        look(profile.getDialog().getWindow().getDecorView(), "t4-profile");
        look(page.getView(), "t4-profile-reviews");

        // Deletes the first listed review twice. left is the count expected after each delete: 1,
        // then 0.
        for (int left = 1; left >= 0; left--) {
            final int remaining = left;
            ListView list = page.getListView();
            // The row's texts are captured before the delete, to know which server review to check
            // afterwards.
            String content = texts(list.getAdapter().getView(0, null, list)).toString();
            list.getAdapter().getView(0, null, list).findViewById(R.id.fragment_profile_review_item_delete).performClick();
            // The delete asks for confirmation, and the positive button confirms it.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // After the last delete, the check is that the empty container is shown, not that the
            // count is zero.
            assertTrue(idleUntil(() -> remaining == 0 ? page.getView().findViewById(R.id.container_empty).getVisibility() == View.VISIBLE
                    : page.getListAdapter().getCount() == remaining));
            ParseObject deleted = content.contains("Good buffet") ? reviews.get(0) : reviews.get(1);
            // A delete hides the review on the server rather than removing it.
            assertTrue(rest("GET", "classes/LBReview/" + deleted.getObjectId(), null).getBoolean("Hidden"));
        }
        // With no reviews left, the content container is gone as well.
        assertEquals(View.GONE, page.getView().findViewById(R.id.container_content).getVisibility());
    }

    /** A review of a lounge not stored locally, bound into a reused profile row, is the one its delete hides. */
    @Test
    public void reusedProfileRowDeletesItsOwnReview() throws Exception {
        FragmentActivity a = returningUser(false, false);
        final List<ParseObject> reviews = new ArrayList<>();
        // One review names a lounge stored locally; the other names a lounge id with no local row.
        for (String[] r : new String[][]{{"lgLHRplz01", "Good buffet"}, {"lgNotStored", "Quiet corner"}}) {
            ParseObject review = new ParseObject("LBReview");
            review.put("User", ParseUser.getCurrentUser().getObjectId());
            review.put("Lounge", r[0]);
            review.put("Content", r[1]);
            review.put("Rating", 3);
            review.put("Hidden", false);
            reviews.add(review);
        }
        final int[] saved = {0};
        for (ParseObject o : reviews) o.saveInBackground(e -> saved[0] += e == null ? 1 : 0);
        assertTrue(idleUntil(() -> saved[0] == 2));

        assertTrue(shadowOf(a).clickMenuItem(R.id.fragment_trip_menu_profile));
        idleFor(200);
        final ProfileReviewsFragment page = child((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("profile"), ProfileReviewsFragment.class);
        assertTrue(idleUntil(() -> page.getListAdapter() != null && page.getListAdapter().getCount() == 2));
        ListView list = page.getListView();
        // The list order is not assumed: the position of the unstored review is found from its
        // content.
        int unstored = "Quiet corner".equals(((ReviewModel) list.getAdapter().getItem(0)).content) ? 0 : 1;
        // A view is first bound to the other review and then reused for the unstored one. The
        // delete is pressed on that reused view.
        View row = list.getAdapter().getView(1 - unstored, null, list);
        list.getAdapter().getView(unstored, row, list).findViewById(R.id.fragment_profile_review_item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> page.getListAdapter().getCount() == 1));
        // Only the unstored review is hidden on the server; the review the view showed first stays
        // visible.
        assertTrue(rest("GET", "classes/LBReview/" + reviews.get(1).getObjectId(), null).getBoolean("Hidden"));
        assertFalse(rest("GET", "classes/LBReview/" + reviews.get(0).getObjectId(), null).getBoolean("Hidden"));
    }

    /** Job 9: on start, server rows newer than the check dates update / recreate local rows (booking id kept) and the dates are saved. */
    @Test
    public void startRefreshesReferenceDataFromServer() throws Exception {
        waitForSeed(LHR);
        // The local PLAZA row is made stale: its name is changed and its booking id cleared.
        LoungeModel plaza = LoungeModel.read("lgLHRplz01");
        plaza.name = "stale";
        plaza.bookingLoungeId = null;
        plaza.save();
        // SFO is deleted locally, so the refresh has to create it again.
        AirportModel.delete(AirportModel.read(SFO).getId());
        final Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        // The stored date before the start, compared below to detect that the refresh saved new
        // dates.
        final String before = prefs.getCheckNewDataDate();

        long start = System.currentTimeMillis();
        returningUser(false, false);
        // Both the new-data date and the updated-data date must change.
        assertTrue(idleUntil(() -> !before.equals(prefs.getCheckNewDataDate()) && !before.equals(prefs.getCheckUpdatedDataDate())));
        assertEquals(PLAZA, LoungeModel.read("lgLHRplz01").name);
        // The booking id comes back from the server, while the local LoungeId stays null.
        assertEquals("LHR-PPL-T2", LoungeModel.read("lgLHRplz01").bookingLoungeId);
        assertNull("the server's lounge gives no LoungeId", LoungeModel.read("lgLHRplz01").loungeId);
        // The deleted airport is back, with its code.
        assertEquals("SFO", AirportModel.read(SFO).iata);
        // Stored as TripFragment writes it: the device's zone name, read back the same way
        Date saved = DateConvertor.stringToDate(prefs.getCheckNewDataDate(), "EEE MMM dd HH:mm:ss zzz yyyy");
        // The pattern keeps only whole seconds, so the parsed time can be up to 999 ms earlier
        // than start; the one-minute margin allows for that.
        assertTrue(saved.getTime() > start - 60000);
    }

    // ------------------------------------------------------------------ rules

    /** Price per access item (cheapest selected rule wins) and per trip (a departing-only rule is questionable on arrival). */
    @Test
    public void accessAndPricePerAccessItemAndTrip() throws Exception {
        // JFK is the departure and LHR the arrival; this order matters for the departing-only rule
        // below.
        savedTrip(BA, new String[]{JFK, LHR}, "200", "200");
        FragmentActivity a = returningUser(false, false);
        // With no access item selected, only WINGTIPS is accessible at JFK.
        awaitPages(a, "accessible[Wingtips Lounge] free[] all[Centurion Lounge, Wingtips Lounge]");

        // This item makes CENTURION accessible at a price, which its row on the all page shows as
        // 50 and USD.
        select(a, "ccAmexGold");
        awaitPages(a, "accessible[Centurion Lounge, Wingtips Lounge] free[] all[Centurion Lounge, Wingtips Lounge]");
        // row() returns a row only once the all page has laid it out.
        assertTrue(idleUntil(() -> row(page(a, "all"), CENTURION) != null));
        assertTrue(texts(row(page(a, "all"), CENTURION)).containsAll(Arrays.asList("50", "USD")));

        // With a second item also selected, CENTURION becomes free, and the cheaper rule is stored
        // as its active rule.
        select(a, "ccAmexPlat");
        awaitPages(a, "accessible[Centurion Lounge, Wingtips Lounge] free[Centurion Lounge] all[Centurion Lounge, Wingtips Lounge]");
        assertEquals("the cheapest rule is the active one", "arJFKcenAX", LoungeModel.read("lgJFKcen01").activeAccessRule);

        select(a, "pwqhul6tj9"); // Priority Pass: No1's rule is for departing travellers only
        // At the arrival airport LHR, PLAZA is free but NO1 is only accessible, because its rule
        // covers departing travellers only.
        tapAirport(a, 1);
        awaitPages(a, "accessible[Plaza Premium Lounge, No1 Lounge] free[Plaza Premium Lounge] all[Plaza Premium Lounge, No1 Lounge, Galleries Club]");
        // After the swap, LHR is row 0, the departure, and NO1 becomes free as well.
        airportAction(a, 1, 1); // swap: LHR becomes the departure
        tapAirport(a, 0);
        awaitPages(a, "accessible[Plaza Premium Lounge, No1 Lounge] free[Plaza Premium Lounge, No1 Lounge] all[Plaza Premium Lounge, No1 Lounge, Galleries Club]");
    }

    /** The amenity filter: equivalent amenity ids match, every selected amenity is needed, the price pages filter too, and a reload keeps it. */
    @Test
    public void amenityFilterNarrowsEveryPage() throws Exception {
        savedTrip(BA, new String[]{LHR, JFK}, "200", "200");
        FragmentActivity a = returningUser(false, false);
        // The second airport's pages are shown first.
        tapAirport(a, 1);
        awaitPages(a, "accessible[Wingtips Lounge] free[] all[Centurion Lounge, Wingtips Lounge]");
        // The first filter leaves both JFK lounges, because CENTURION lists an equivalent id for
        // the same amenity.
        filterAmenities(a, "WcqyHcLvG0"); // Printing: Centurion lists the other Printing id
        awaitPages(a, "accessible[Wingtips Lounge] free[] all[Centurion Lounge, Wingtips Lounge]");
        // Adding a second amenity requires both, and only CENTURION has the two. It is not
        // accessible without an access item, so the accessible page is empty.
        filterAmenities(a, "WGYWb5bMQx"); // + Gym
        awaitPages(a, "accessible[] free[] all[Centurion Lounge]");
        // An empty page shows its empty container.
        assertEquals(View.VISIBLE, page(a, "accessible").getView().findViewById(R.id.container_empty).getVisibility());
        // The filter stays on when the airport changes, and no LHR lounge has both amenities.
        tapAirport(a, 0);
        awaitPages(a, "accessible[] free[] all[]");
        // Toggling both ids again turns them off, and all the LHR lounges return.
        filterAmenities(a, "WcqyHcLvG0", "WGYWb5bMQx"); // both off again
        awaitPages(a, "accessible[Plaza Premium Lounge, No1 Lounge] free[] all[Plaza Premium Lounge, No1 Lounge, Galleries Club]");
    }

    /** A class change (SelectTravelClassDialogFragment) reprices the lounges; the first airport mirrors the second's class. */
    @Test
    public void classChangeOpensFirstClassLounge() throws Exception {
        // Airline LH, with Economy for both airports.
        savedTrip(LH, new String[]{LHR, FRA}, "200", "200");
        FragmentActivity a = returningUser(false, false);
        tapAirport(a, 1);
        // At FRA, only LUXX is accessible in Economy.
        awaitPages(a, "accessible[Luxx Lounge] free[] all[Luxx Lounge, Senator Lounge]");

        ListView trip = (ListView) a.findViewById(R.id.fragment_trip_list);
        // Tapping the class label of the second row opens the travel-class dialog.
        trip.getAdapter().getView(1, null, trip).findViewById(R.id.fragment_trip_item_class).performClick();
        idleFor(200);
        DialogFragment classes = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("select_class");
        look(classes.getDialog().getWindow().getDecorView(), "t4-class");
        classes.getDialog().findViewById(R.id.dialog_select_travel_class_first).performClick();
        // The row shows the new class at once; the repricing follows.
        assertEquals(Arrays.asList("LHR", "FRA First"), tripRows(a));
        // In First, SENATOR becomes accessible and free.
        awaitPages(a, "accessible[Luxx Lounge, Senator Lounge] free[Senator Lounge] all[Luxx Lounge, Senator Lounge]");
        final Context ctx = RuntimeEnvironment.getApplication();
        // The saved classes, joined with ArrayConverter's separator, show both airports at 400
        // (First); the first airport took the second's class.
        assertTrue(idleUntil(() -> "400__,__400".equals(tripPrefs().getString(ctx.getString(R.string.prefs_key_trip_clasess), ""))));
    }

    /** Swap keeps each airport's class, remove offers undo, undo puts the airport and its class back; each change is saved. */
    @Test
    public void swapRemoveAndUndo() throws Exception {
        savedTrip(BA, new String[]{LHR, JFK, CDG}, "200", "100", "400");
        FragmentActivity a = returningUser(false, false);
        // The codes 200, 100 and 400 show as Economy, Business and First; row 0 shows no class
        // label.
        assertEquals(Arrays.asList("LHR", "JFK Business", "CDG First"), tripRows(a));
        // Swap on row 1 exchanges it with the next row, and each airport keeps its class.
        airportAction(a, 1, 1);
        assertEquals(Arrays.asList("LHR", "CDG First", "JFK Business"), tripRows(a));
        // Remove on row 1 drops CDG and shows the undo control.
        airportAction(a, 1, 0);
        assertEquals(Arrays.asList("LHR", "JFK Business"), tripRows(a));
        View undo = a.findViewById(R.id.fragment_trip_undo);
        assertEquals(View.VISIBLE, undo.getVisibility());
        // Undo hides itself and puts CDG back at its position, with its class.
        undo.performClick();
        assertEquals(View.GONE, undo.getVisibility());
        assertEquals(Arrays.asList("LHR", "CDG First", "JFK Business"), tripRows(a));
        airportAction(a, 2, 1); // the last airport swaps with the one before
        assertEquals(Arrays.asList("LHR", "JFK Business", "CDG First"), tripRows(a));
        final Context ctx = RuntimeEnvironment.getApplication();
        // After the last swap, the saved airports and classes stay paired by position: JFK with
        // 100, CDG with 400.
        assertTrue(idleUntil(() -> (LHR + "__,__" + JFK + "__,__" + CDG).equals(tripPrefs().getString(ctx.getString(R.string.prefs_key_trip_airports), ""))
                && "200__,__100__,__400".equals(tripPrefs().getString(ctx.getString(R.string.prefs_key_trip_clasess), ""))));
    }

    /** Two quick changes of a trip not yet on the server make one LBTrip, which has the last change. */
    @Test
    public void quickChangesOfANewTripSaveOneTrip() throws Exception {
        savedTrip(BA, new String[]{LHR, JFK, CDG}, "200", "100", "400");
        FragmentActivity a = returningUser(false, false);
        ListView list = (ListView) a.findViewById(R.id.fragment_trip_list);
        for (int i = 0; i < 2; i++) { // swap JFK and CDG twice, before the first save comes back
            // The listener is called directly and the swap is chosen at once, with no idling in
            // between, so both changes happen before the first save returns.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getAdapter().getItemId(1));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        }
        String idKey = RuntimeEnvironment.getApplication().getString(R.string.prefs_key_trip_object_id);
        // The object id appears once the first save returns. The extra second gives a second
        // create time to reach the server if one had been sent.
        assertTrue(idleUntil(() -> tripPrefs().getString(idKey, "").length() > 0));
        idleFor(1000);
        // The LBTrip rows are queried by the current user's id, URL-encoded as a where clause.
        String mine = URLEncoder.encode("{\"User\":\"" + ParseUser.getCurrentUser().getObjectId() + "\"}", "UTF-8");
        JSONArray trips = rest("GET", "classes/LBTrip?where=" + mine, null).getJSONArray("results");
        assertEquals(1, trips.length());
        // Two swaps put JFK back at index 1, so the single trip holds the last change.
        assertEquals("JFK", trips.getJSONObject(0).getJSONArray("Airports").getJSONObject(1).getString("Airport"));
    }

    /** A liked photo whose LBImage has no owner still shows in the feed. */
    @Test
    public void likedPhotoWithoutOwnerShowsInTheFeed() throws Exception {
        FragmentActivity a = returningUser(false, false);
        String me = ParseUser.getCurrentUser().getObjectId();
        // A publicly readable image with no Owner field.
        String image = rest("POST", "classes/LBImage", "{\"parent\":\"t20-none\",\"FullSizeUrl\":\"http://localhost:1337/static/lounge-photo.png\","
                + "\"Hidden\":false,\"ACL\":{\"*\":{\"read\":true}}}").getString("objectId");
        try {
            rest("POST", "classes/LBNotification", "{\"User\":\"" + me + "\",\"Message\":\"Your photo was liked\",\"type\":\"image-like\",\"object\":\""
                    + image + "\",\"ACL\":{\"" + me + "\":{\"read\":true}}}");
            assertTrue(shadowOf(a).clickMenuItem(R.id.fragment_trip_menu_notifications));
            idleFor(200);
            DialogFragment feed = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("notification_list");
            final ListView list = (ListView) feed.getDialog().findViewById(R.id.dialog_notification_list_list);
            assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1));
            final View row = list.getAdapter().getView(0, null, list);
            // The row's liked-image view becomes visible once the image is fetched, even though
            // the image has no owner.
            assertTrue(idleUntil(() -> row.findViewById(R.id.fragment_notifications_item_image).getVisibility() == View.VISIBLE));
        } finally {
            // The image is removed whatever the outcome, so other feed tests do not list it.
            rest("DELETE", "classes/LBImage/" + image, null);
        }
    }

    /** A wrong link code is refused (device stays on its own user); an expired one ends the linking. */
    @Test
    public void wrongOrExpiredLinkCodeIsRefused() throws Exception {
        FragmentActivity a = returningUser(false, false);
        String me = ParseUser.getCurrentUser().getObjectId();
        String address = "t4-refuse-" + UUID.randomUUID() + "@example.com";
        // The address is taken by another account, so entering it sends a link code.
        rest("POST", "users", "{\"username\":\"" + address + "\",\"password\":\"" + address + "\",\"email\":\"" + address + "\"}");
        DialogFragment dialog = requestLinkCode(a, address);
        JSONObject sent = linkCode();
        String code = sent.getString("code");
        TextView codeField = (TextView) dialog.getDialog().findViewById(R.id.dialog_settings_email_code);

        // A wrong code that still has four digits: the sent code plus one, modulo 10000,
        // zero-padded. For example, "0420" gives "0421" and "9999" gives "0000".
        codeField.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        dialog.getDialog().findViewById(R.id.dialog_settings_email_submit).performClick();
        String invalid = RuntimeEnvironment.getApplication().getString(R.string.dialog_settings_email_invalid_code);
        // The invalid-code toast shows, the user stays the same, and the dialog stays open for
        // another try.
        assertTrue(idleUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(me, ParseUser.getCurrentUser().getObjectId());
        assertTrue(showing(dialog));

        // The sent code is made expired on the server by setting its expiresAt to a time in the
        // past.
        rest("PUT", "classes/LBLinkCode/" + sent.getString("objectId"), "{\"expiresAt\":{\"__type\":\"Date\",\"iso\":\"2020-01-01T00:00:00.000Z\"}}");
        codeField.setText(code);
        dialog.getDialog().findViewById(R.id.dialog_settings_email_submit).performClick();
        String expired = RuntimeEnvironment.getApplication().getString(R.string.dialog_settings_email_code_expired);
        // An expired code shows its own toast and closes the dialog.
        assertTrue(idleUntil(() -> expired.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(showing(dialog));
        // The link made when the code was sent is undone by a background commit
        assertTrue(idleUntil(() -> !new User(RuntimeEnvironment.getApplication()).isDeviceLinked()));
        // The device is back on its own user.
        assertEquals(me, ParseUser.getCurrentUser().getObjectId());
    }

    // ------------------------------------------------------------------ helpers

    /** Waits for the local seed and the server user, marks onboarding done, then starts the launcher. */
    static FragmentActivity returningUser(boolean accessMethodDialog, boolean promotion) throws Exception {
        // The flags are written first. The wait then checks that they read back, that the lounge
        // seed has finished, and that a server user with an object id exists.
        final Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        prefs.setFirstRun(false);
        prefs.setShowDialogAccessMethod(accessMethodDialog);
        // Marking the advert as viewed keeps the promotion dialog away; when promotion is true,
        // the set is left as it is.
        if (!promotion) prefs.setViewedAdverts(new HashSet<>(Collections.singleton("adPromo001")));
        // The viewed set contains the advert exactly when promotion is false, hence the !=
        // comparison.
        assertTrue(idleUntil(() -> !prefs.isFirstRun() && prefs.showDialogAccessMethod() == accessMethodDialog
                && prefs.getViewedAdverts().contains("adPromo001") != promotion
                && !prefs.isFirstRunLounges()
                && ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null));
        // setup() takes the activity through create, start and resume, so the trip screen is
        // showing when it is returned.
        return Robolectric.buildActivity(TripActivity.class).setup().get();
    }

    /** Waits for the promotion dialog, presses Learn more and returns the URL it opens. */
    static String learnMore(FragmentActivity a) throws Exception {
        final DialogFragment[] promo = new DialogFragment[1];
        // The promotion dialog appears only after the adverts load, so its tag is awaited.
        assertTrue(idleUntil(() -> (promo[0] = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("promotion")) != null));
        List<String> shown = texts(promo[0].getDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Lounge access for less") && shown.contains("Save on your next lounge visit"));
        look(promo[0].getDialog().getWindow().getDecorView(), "t4-promotion");
        ((AlertDialog) promo[0].getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Intent[] opened = new Intent[1];
        assertTrue(idleUntil(() -> (opened[0] = shadowOf(a).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        return opened[0].getDataString();
    }

    /** As after a new process: the app's current trip is dropped and the launcher starts again. */
    static FragmentActivity restart() throws Exception {
        // The application keeps the current trip in a static field. Setting it to null makes the
        // next activity rebuild the trip from the preferences.
        Field f = PriveTraApplication.class.getDeclaredField("sCurrentTrip");
        f.setAccessible(true);
        f.set(null, null);
        return Robolectric.buildActivity(TripActivity.class).setup().get();
    }

    static AirportModel waitForSeed(String airportId) throws Exception {
        final Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        // The lounges first-run flag is cleared once the seed is stored, and only then is the
        // airport read.
        assertTrue(idleUntil(() -> !prefs.isFirstRunLounges()));
        return AirportModel.read(airportId);
    }

    static SharedPreferences tripPrefs() {
        // The default SharedPreferences, which hold the trip's airline, airports, classes and
        // object id.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A trip saved by an earlier session, as CurrentTrip.saveTrip stores it. */
    static void savedTrip(String airline, String[] airports, String... classes) {
        // commit() writes synchronously, so an activity started next reads this trip. No trip
        // object id is written, so the trip counts as not yet on the server.
        Context ctx = RuntimeEnvironment.getApplication();
        tripPrefs().edit().putString(ctx.getString(R.string.prefs_key_trip_airline), airline)
                .putString(ctx.getString(R.string.prefs_key_trip_airports), ArrayConverter.convertArrayToString(Arrays.asList(airports)))
                .putString(ctx.getString(R.string.prefs_key_trip_clasess), ArrayConverter.convertArrayToString(Arrays.asList(classes))).commit();
    }

    /**
     * True once the trip screen has stored the server's adverts, i.e. has decided on the promotion
     * (its fields are read only to time that check).
     */
    static boolean advertsStored(FragmentActivity a) throws Exception {
        // Reflection reads two private fields of TripFragment and the task list of its
        // DatabaseCallManager. When both checks pass, the adverts are stored and no database task
        // is still listed.
        Field adverts = TripFragment.class.getDeclaredField("mAdverts");
        Field manager = TripFragment.class.getDeclaredField("mDatabaseCallManager");
        Field tasks = DatabaseCallManager.class.getDeclaredField("mTaskList");
        adverts.setAccessible(true);
        manager.setAccessible(true);
        tasks.setAccessible(true);
        return adverts.get(tripFragment(a)) != null && ((List<?>) tasks.get(manager.get(tripFragment(a)))).isEmpty();
    }

    static boolean showing(DialogFragment dialog) {
        // A dialog fragment whose dialog is gone counts as not showing.
        return dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    static TripFragment tripFragment(FragmentActivity a) {
        // The trip screen's fragment sits in the activity's container.
        return (TripFragment) a.getSupportFragmentManager().findFragmentById(R.id.activity_trip_container);
    }

    /** Trip menu "add airport" → AirportsActivity → tap the airport → its result back to the trip screen. */
    static void addAirport(FragmentActivity trip, String iata) throws Exception {
        // The add-airport item starts the airport picker. The picker's class is loaded from the
        // intent's component name, and the picker is built with that same intent.
        assertTrue(shadowOf(trip).clickMenuItem(R.id.fragment_trip_menu_add_airport));
        Intent request = shadowOf(trip).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(request.getComponent().getClassName());
        Activity airports = Robolectric.buildActivity(c, request).setup().get();
        final ListView list = (ListView) airports.findViewById(R.id.activity_airports_fragment);
        final int[] pos = {-1};
        // The airport list fills in later, so the wait searches it until a row has the wanted IATA
        // code, and keeps that row's position.
        assertTrue(idleUntil(() -> {
            ListAdapter ad = list.getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                if (iata.equals(((AirportModel) ad.getItem(i)).iata)) {
                    pos[0] = i;
                    return true;
                }
            }
            return false;
        }));
        list.performItemClick(list.getAdapter().getView(pos[0], null, list), pos[0], list.getAdapter().getItemId(pos[0]));
        // Picking an airport finishes the picker with a result.
        assertTrue(airports.isFinishing());
        // The picker's result is handed to the trip screen explicitly, along with the original
        // request intent.
        shadowOf(trip).receiveResult(request, shadowOf(airports).getResultCode(), shadowOf(airports).getResultIntent());
        idleFor(300);
    }

    /** Picks an airline in the trip screen's airline dialog. */
    static void pickAirline(String name) throws Exception {
        // The airline list is the most recent AlertDialog; its items are AirlineModel rows,
        // matched by name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter ad = dialog.getListView().getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            if (name.equals(((AirlineModel) ad.getItem(i)).name)) {
                shadowOf(dialog).clickOnItem(i);
                idleFor(300);
                return;
            }
        }
        // Reached only when no row has that name.
        fail("no airline " + name);
    }

    /** Long press on a trip row, then the action: 0 remove, 1 swap. */
    static void airportAction(FragmentActivity a, int position, int action) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.fragment_trip_list);
        // The long-click listener is called with a null view; the action dialog then offers remove
        // at index 0 and swap at index 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getAdapter().getItemId(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        idleFor(200);
    }

    static void tapAirport(FragmentActivity a, int position) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.fragment_trip_list);
        // A fresh row view is bound for the click, with the adapter's id for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idleFor(200);
    }

    static String distance(FragmentActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.fragment_trip_list);
        // A fresh binding of the row gives the distance text for the current fix.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.fragment_trip_item_distance)).getText().toString();
    }

    /** Each trip row as shown: IATA, then the travel class when its label is visible. */
    static List<String> tripRows(FragmentActivity a) throws Exception {
        // Idling first lets pending trip changes reach the list.
        idleFor(200);
        ListView list = (ListView) a.findViewById(R.id.fragment_trip_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView cls = (TextView) row.findViewById(R.id.fragment_trip_item_class);
            String iata = ((TextView) row.findViewById(R.id.fragment_trip_item_shortcut)).getText().toString();
            // The class is appended only when its label is visible, so a row with a hidden label
            // gives just the IATA code.
            rows.add(cls.getVisibility() == View.VISIBLE ? iata + " " + cls.getText() : iata);
        }
        return rows;
    }

    /** As the access-method pickers do: the item is selected locally, then the trip screen is told. */
    static void select(FragmentActivity a, String accessItemId) throws Exception {
        AccessItemModel item = AccessItemModel.read(accessItemId);
        item.selected = true;
        item.save();
        // The trip screen's callback for a changed selection, as the pickers call it; the pages
        // are awaited afterwards.
        tripFragment(a).onSelectAccessMethodClick(true);
        idleFor(200);
    }

    /** Trip menu "amenities": toggles the given amenities in the dialog's list, then Apply. */
    static void filterAmenities(FragmentActivity a, String... amenityIds) throws Exception {
        assertTrue(shadowOf(a).clickMenuItem(R.id.fragment_trip_menu_amenities));
        // The amenities dialog is the latest AlertDialog, and its view is the list of AmenityModel
        // rows.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        for (String id : amenityIds) {
            // Every row whose objectId matches is clicked, and each click toggles that amenity.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (id.equals(((AmenityModel) list.getAdapter().getItem(i)).objectId)) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                }
            }
        }
        look(dialog.getWindow().getDecorView(), "t4-amenities");
        // The positive button applies the filter to the pages.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(200);
    }

    static LoungeListFragment page(FragmentActivity a, String which) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Fragments that are not added or have no view are skipped.
            if (f instanceof LoungeListFragment && f.isAdded() && f.getView() != null) {
                Bundle b = f.getArguments();
                // The page kind comes from its arguments: isAccessible is checked first, then
                // isFree, and anything else is the all page.
                String kind = b.getBoolean("isAccessible") ? "accessible" : b.getBoolean("isFree") ? "free" : "all";
                if (kind.equals(which)) return (LoungeListFragment) f;
            }
        }
        // null when no page of that kind is shown.
        return null;
    }

    /** The lounge names of the three pages. */
    static String pages(FragmentActivity a) {
        StringBuilder s = new StringBuilder();
        for (String which : new String[]{"accessible", "free", "all"}) {
            LoungeListFragment f = page(a, which);
            List<String> names = new ArrayList<>();
            // A page that is missing or has no adapter yet prints as a question mark; for example,
            // "free?" instead of "free[]".
            ListAdapter ad = f == null ? null : f.getListView().getAdapter();
            // Names are read in adapter order, so the expected strings also fix the order of each
            // page.
            for (int i = 0; ad != null && i < ad.getCount(); i++) names.add(((LoungeModel) ad.getItem(i)).name);
            s.append(s.length() > 0 ? " " : "").append(which).append(ad == null ? "?" : names.toString());
        }
        return s.toString();
    }

    static void awaitPages(FragmentActivity a, String expected) throws Exception {
        // The wait's own result is not asserted. The assertEquals that follows reports the
        // expected and actual page text when it fails.
        idleUntil(() -> expected.equals(pages(a)));
        assertEquals(expected, pages(a));
    }

    /** The shown row of a lounge in a page (null until laid out). */
    static View row(LoungeListFragment page, String name) {
        // Only laid-out children are searched, not every adapter position, so a lounge that is not
        // yet drawn gives null.
        ListView list = page.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.fragment_lounge_list_item_name)).getText().toString())) return child;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T child(DialogFragment parent, Class<T> type) throws Exception {
        // When several children match, the last one found is kept; the wait ends once any match
        // has a view.
        final Fragment[] found = new Fragment[1];
        assertTrue(idleUntil(() -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        }));
        return (T) found[0];
    }

    /** Opens the email dialog from the trip menu and enters an address another account uses: the server sends a code. */
    static DialogFragment requestLinkCode(FragmentActivity a, String takenAddress) throws Exception {
        // The menu item opens the email dialog, and the address is entered and submitted.
        assertTrue(shadowOf(a).clickMenuItem(R.id.fragment_trip_menu_email));
        idleFor(200);
        final DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("settings_email");
        ((TextView) dialog.getDialog().findViewById(R.id.dialog_settings_email)).setText(takenAddress);
        dialog.getDialog().findViewById(R.id.dialog_settings_email_submit).performClick();
        final View code = dialog.getDialog().findViewById(R.id.dialog_settings_email_code);
        // The code field shows once the server has answered that the address is taken and has sent
        // a code.
        assertTrue(idleUntil(() -> code.getVisibility() == View.VISIBLE));
        look(dialog.getDialog().getWindow().getDecorView(), "t4-link-code");
        return dialog;
    }

    /** The code the server stand-in "sent" for this installation (read with the master key). */
    static JSONObject linkCode() throws Exception {
        // The current installation's object id ties the code to this device.
        String installation = com.parse.ParseInstallation.getCurrentInstallation().getObjectId();
        String where = URLEncoder.encode("{\"installationId\":\"" + installation + "\",\"used\":false}", "UTF-8");
        // Codes are sorted newest first, so the first unused row is the latest one sent; at least
        // one must exist.
        JSONArray rows = rest("GET", "classes/LBLinkCode?order=-createdAt&where=" + where, null).getJSONArray("results");
        assertTrue(rows.length() > 0);
        return rows.getJSONObject(0);
    }

    /** A REST call to the server stand-in with the master key (test set-up and checks only). */
    static JSONObject rest(String method, String path, String body) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Requests go to the configured Parse server URL with the master key, so set-up and checks
        // are not bound by the ACLs that rows carry.
        HttpURLConnection c = (HttpURLConnection) new URL(ctx.getString(R.string.parse_server_url) + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", ctx.getString(R.string.parse_application_id));
        c.setRequestProperty("X-Parse-Master-Key", "privetra-master");
        c.setRequestProperty("Content-Type", "application/json");
        // A body is written only when one is given; the GET and DELETE calls pass null.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        int status = c.getResponseCode();
        // Error responses are read from the error stream, so their text goes into the failure
        // message.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            // The \A delimiter makes the whole response a single token. An empty body would make
            // next() throw NoSuchElementException.
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Any status of 400 or more fails the test, naming the method, the path and the
            // response text.
            assertTrue(method + " " + path + ": " + text, status < 400);
            return new JSONObject(text);
        }
    }

    /** A returning user's notification settings, opened from the menu: its five switches. */
    private static List<CompoundButton> notificationSwitches() throws Exception {
        FragmentActivity a = returningUser(false, false);
        assertTrue(shadowOf(a).clickMenuItem(R.id.fragment_trip_menu_notification_settings));
        idleFor(200);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("notifications");
        // The ids are in the order of the server fields: general, likes, popular, near airport,
        // data updates.
        int[] ids = {R.id.dialog_notifications_general, R.id.dialog_notifications_content_liked, R.id.dialog_notifications_content_popular,
                R.id.dialog_notifications_nearby_airport, R.id.dialog_notifications_data_update_badge};
        final List<CompoundButton> switches = new ArrayList<>();
        for (int id : ids) switches.add((CompoundButton) dialog.getDialog().findViewById(id));
        return switches;
    }

    /** Screenshots for a look by eye, written only with -Dt4.shots=true. */
    static void look(Activity a, String name) throws Exception {
        // Boolean.getBoolean reads the system property, so nothing is drawn in a normal run.
        if (Boolean.getBoolean("t4.shots")) shot(a, "target/" + name + ".png");
    }

    static void look(View v, String name) throws Exception {
        if (!Boolean.getBoolean("t4.shots")) return;
        // The view is measured at a fixed width of 480 pixels and at most 800 high, then laid out
        // at that size.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 480, v.getMeasuredHeight());
        // The height is at least 1, because a bitmap cannot have zero height.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(480, Math.max(1, v.getMeasuredHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        // The file is written under target, which must already exist for FileOutputStream to open
        // it. The stream is closed even if compress fails.
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("target/" + name + ".png")) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
