/*
 * Tests the lounge detail screen under Robolectric against the Parse server the app talks to, with
 * native graphics so that screenshots can be written under target/. Each test first calls ready,
 * optionally selecting access items, and may seed or hide server rows through rest, either as a
 * session or with the master key. It then opens LoungeDetailActivity through open, openFromTrip or
 * a controller, and settled waits until the review list has loaded. Checks read the screen's
 * texts, dialogs and toasts, the local models and the rows the app wrote. Because the app's saves
 * land asynchronously, server checks are polled with idleUntil.
 */
package com.privetra.playstore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.privetra.playstore.activity.LoungeDetailActivity;
import com.privetra.playstore.activity.TripActivity;
import com.privetra.playstore.database.model.AccessItemModel;
import com.privetra.playstore.database.model.AccessRuleModel;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.database.model.ReviewModel;
import com.privetra.playstore.fragment.LoungeListFragment;
import com.privetra.playstore.fragment.PhotoViewFragment;
import com.privetra.playstore.utility.ArrayConverter;
import com.privetra.playstore.utility.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * Lounge detail (issue 5): LoungeDetailActivity opened as the trip screen's lounge list opens it,
 * against the Parse server stand-in. Review tests first hide the lounge's earlier reviews.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = LoungeDetailTest.InstalledApp.class)
public class LoungeDetailTest extends AppBase {

    /** The app as installed on a device: its normal permission ACCESS_NETWORK_STATE is granted before it starts (Parse's saveEventually queue needs it). */
    public static class InstalledApp extends PriveTraApplication {
        @Override
        public void onCreate() {
            // The permission must be granted before super.onCreate, because the application's own
            // start-up already relies on it.
            shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
            super.onCreate();
        }
    }

    /**
     * This is the object id of a seeded airport, written into the trip's airport preference by
     * openFromTrip.
     */
    private static final String JFK = "Jf9kT2wQe4";

    /** Job 1: a tap in the trip's lounge list shows name, terminal, directions, price and today's hours; the hours open the week. */
    @Test
    public void infoAndOpeningHours() throws Exception {
        // The lounge must appear in the lounge list for this airport, or openFromTrip's wait times
        // out.
        FragmentActivity detail = openFromTrip(JFK, "lgJFKwng01");
        assertEquals("Wingtips Lounge", text(detail, R.id.fragment_lounge_detail_name));
        assertEquals("Terminal 4", text(detail, R.id.fragment_lounge_detail_terminal));
        assertEquals("After security, take the elevator near gate A2 to the upper level.", text(detail, R.id.fragment_lounge_detail_directions));
        // No access item selected: the only way in is paying at the door.
        assertEquals("40 USD", text(detail, R.id.fragment_lounge_detail_price));
        // The expected text is built with the model's own formatter for today's weekday, so the
        // check holds on whichever day the test runs.
        assertEquals("Open today: " + LoungeModel.read("lgJFKwng01").timeStringForDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)),
                text(detail, R.id.fragment_lounge_detail_hours));
        shot(detail, "target/lounge-detail.png");

        // Tapping the hours opens the week dialog, and 300 ms give it time to show. A day with two
        // spans joins them with " and ".
        detail.findViewById(R.id.fragment_lounge_detail_hours).performClick();
        idleFor(300);
        Dialog hours = ShadowDialog.getLatestDialog();
        assertEquals("6:00AM - 1:00PM and 3:00PM - 11:00PM", text(hours, R.id.dialog_opening_time_monday));
        assertEquals("7:00AM - 9:00PM", text(hours, R.id.dialog_opening_time_sunday));
        shotView(hours.getWindow().getDecorView(), "target/lounge-detail-hours.png");
    }

    /** A season given without a range, such as closed in winter, shows as that season's one word. */
    @Test
    public void seasonWithoutRangeShowsInTheHours() throws Exception {
        ready();
        LoungeModel lounge = LoungeModel.read("lgJFKwng01");
        // Monday gets two seasons separated by "|". Traced against the expected text,
        // "0600-2300(Summer)" becomes "Summer: 6:00AM - 11:00PM" and "X(Winter)" becomes "Winter:
        // Closed", each on its own line.
        lounge.timeMonday = "0600-2300(Summer)|X(Winter)";
        // The change is saved to the local model before the screen opens and reads it.
        lounge.save();
        FragmentActivity detail = open("lgJFKwng01");
        detail.findViewById(R.id.fragment_lounge_detail_hours).performClick();
        idleFor(300);
        assertEquals("Summer: 6:00AM - 11:00PM\nWinter: Closed", text(ShadowDialog.getLatestDialog(), R.id.dialog_opening_time_monday));
    }

    /** A guest option stored with an empty last part (no spouse count) still offers its guests. */
    @Test
    public void guestOptionWithEmptyLastPartShows() throws Exception {
        ready();
        AccessRuleModel rule = AccessRuleModel.read("arJFKwngOT");
        // Split on "_:_", this value gives "0", "2" and an empty last part. The middle "2" must
        // still become the sentence about two guests.
        rule.guestsIncluded = "0_:_2_:_";
        rule.save();
        List<String> options = texts(open("lgJFKwng01").findViewById(R.id.fragment_lounge_detail_entry_options));
        assertTrue(options.toString(), options.toString().contains("You may also bring 2 guests"));
    }

    /** Job 2: the entry options of the user's access items, and the amenities. */
    @Test
    public void entryOptionsAndAmenities() throws Exception {
        // The two selected items yield a free option and a USD 50 option. The index check below
        // proves the screen lists the cheaper one first.
        ready("ccAmexPlat", "ccAmexGold");
        FragmentActivity detail = open("lgJFKcen01");
        List<String> options = texts(detail.findViewById(R.id.fragment_lounge_detail_entry_options));
        assertTrue(options.toString(), options.contains("FREE") && options.contains("USD 50"));
        assertTrue(options.indexOf("FREE") < options.indexOf("USD 50"));
        // When entry options exist, the empty-state view is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.fragment_lounge_detail_entry_options_empty).getVisibility());
        LinearLayout amenities = (LinearLayout) detail.findViewById(R.id.fragment_lounge_detail_amenities);
        // The layout holds exactly one child per amenity the model lists.
        assertEquals(LoungeModel.read("lgJFKcen01").getAmenities().size(), amenities.getChildCount());
        assertTrue(texts(amenities).toString(), texts(amenities).contains("Gym (Free)"));
    }

    /** Rule: a guest cost is shown in the rule's currency, as its entry cost is. */
    @Test
    public void guestCostInTheRulesCurrency() throws Exception {
        ready();
        List<String> options = texts(open("lgLHRplz01").findViewById(R.id.fragment_lounge_detail_entry_options));
        // Both the entry cost and the guest sentence must carry GBP, the rule's currency.
        assertTrue(options.toString(), options.contains("GBP 45") && options.toString().contains("Additional guests are GBP 45"));
    }

    /** Rule: entry options come cheapest first, whatever order the lounge lists its rules in. */
    @Test
    public void entryOptionsOrderedByCost() throws Exception {
        Context ctx = ready("itmLngKey1", "pwqhul6tj9");
        // The lounge lists its rules most expensive first: pay at the door, LoungeKey, Priority Pass.
        LoungeModel plaza = LoungeModel.read("lgLHRplz01");
        // ArrayConverter stores the id list as one string field. Saving before the call means
        // orderedEntryOptions reads this most-expensive-first order and must still sort it.
        plaza.accessRules = ArrayConverter.convertArrayToString(Arrays.asList("arLHRplzOT", "arLHRplzLK", "arLHRplzPF"));
        plaza.save();
        List<String> costs = new ArrayList<String>();
        // orderedEntryOptions is called directly with the current trip, and the "cost" entry of
        // each option map is collected in order.
        for (Map<String, String> option : plaza.orderedEntryOptions(ctx, PriveTraApplication.getCurrentTrip())) costs.add(option.get("cost"));
        assertEquals("[FREE, USD 32, GBP 45]", costs.toString());
    }

    /** Job 3: another user's review comes from the server, is stored, and is shown with its author; once the author hides it, it is gone. */
    @Test
    public void reviewsWithAuthors() throws Exception {
        ready();
        // The review is created over REST as the new user, so it can reach the app only from the
        // server.
        JSONObject bernard = signUp("Bernard");
        JSONObject review = reviewBy(bernard, "lgSFOucl01", 3, "Plenty of seats and a good view of the runway.");
        FragmentActivity detail = open("lgSFOucl01");
        List<String> shown = texts(detail.findViewById(R.id.fragment_lounge_detail_reviews));
        assertTrue(shown.toString(), shown.contains("Bernard") && shown.contains("Plenty of seats and a good view of the runway."));
        // The review fetched for the screen is also written to the local ReviewModel store.
        assertNotNull(ReviewModel.read(review.getString("objectId")));
        assertEquals(View.GONE, detail.findViewById(R.id.fragment_lounge_detail_reviews_empty).getVisibility());
        shotView(detail.findViewById(R.id.fragment_lounge_detail_reviews), "target/lounge-detail-reviews.png");

        // The ACL that reviewBy sets grants writes only to the author, so the hide is sent with
        // the author's session token.
        rest("PUT", "/classes/LBReview/" + review.getString("objectId"), new JSONObject().put("Hidden", true), bernard.getString("sessionToken"));
        FragmentActivity again = open("lgSFOucl01");
        assertFalse(texts(again.findViewById(R.id.fragment_lounge_detail_reviews)).contains("Plenty of seats and a good view of the runway."));
        // Reopening the screen drops the hidden review from both the screen and the local store.
        assertNull(ReviewModel.read(review.getString("objectId")));
    }

    /** Issue 19: the popup of a reviewer whose airport has no picture shows a fallback background. */
    @Test
    public void reviewerPopupForAnAirportWithoutPicture() throws Exception {
        ready();
        // This airport has no picture field. It is created with the master key and deleted in the
        // finally block even when the test fails.
        JSONObject airport = master("POST", "/classes/LBAirport", new JSONObject().put("IATA", "ZZZ").put("Name", "Nowhere Field"));
        try {
            JSONObject ines = signUp("Ines");
            // The master key points the new user's AirportId at that airport.
            master("PUT", "/users/" + ines.getString("objectId"), new JSONObject().put("AirportId", airport.getString("objectId")));
            reviewBy(ines, "lgSFOucl01", 4, "Quiet corner seats and decent coffee all day long.");
            FragmentActivity detail = open("lgSFOucl01");
            detail.findViewById(R.id.fragment_lounge_detail_reviews).findViewById(R.id.fragment_review_item_image).performClick();
            final DialogFragment[] popup = new DialogFragment[1];
            // The popup loads asynchronously. The wait ends once the fragment tagged user_popup
            // exists and its content panel is visible. The one-element array lets the lambda hand
            // the fragment out.
            assertTrue(idleUntil(() -> (popup[0] = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("user_popup")) != null
                    && popup[0].getDialog().findViewById(R.id.dialog_profile_popup_content).getVisibility() == View.VISIBLE));
            assertTrue(texts(popup[0].getDialog().getWindow().getDecorView()).contains("Ines"));
        } finally {
            master("DELETE", "/classes/LBAirport/" + airport.getString("objectId"), null);
        }
    }

    /** Job 4 and the rule: a vote changes the review's tally once per user; voting again the other way moves it. */
    @Test
    public void voteOncePerUser() throws Exception {
        ready();
        final String id = reviewBy(signUp("Chloe"), "lgFRAsen01", 2, "The showers were closed but the staff were kind.").getString("objectId");
        FragmentActivity detail = open("lgFRAsen01");
        // Row 0 is the only review, because reviewBy hid the lounge's earlier ones.
        View row = ((LinearLayout) detail.findViewById(R.id.fragment_lounge_detail_reviews)).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.fragment_review_item_layout_rate).getVisibility());

        row.findViewById(R.id.fragment_review_item_review_good).performClick();
        // The local vote flag changes on the click itself, before the server answers: 1 for good
        // and -1 for sad.
        assertEquals(1, ReviewModel.read(id).voteWith);
        assertTrue(idleUntil(() -> master("GET", "/classes/LBReview/" + id, null).optInt("Upvotes") == 1));
        // A second good vote from the same user must leave the server's tally at one.
        row.findViewById(R.id.fragment_review_item_review_good).performClick();
        // Both good votes answered (the app tracks each answer) before the tally is read and the
        // other way is voted, so the server cannot take the second one after the sad one.
        assertTrue(idleUntil(() -> answeredVotes() == 2));
        // The count is read only after both good votes have been answered, so a late second write
        // cannot change it afterwards.
        assertEquals(1, master("GET", "/classes/LBReview/" + id, null).optInt("Upvotes"));

        // Voting sad moves the single vote: the flag becomes -1, Downvotes reaches 1 and Upvotes
        // drops back to 0.
        row.findViewById(R.id.fragment_review_item_review_sad).performClick();
        assertEquals(-1, ReviewModel.read(id).voteWith);
        assertTrue(idleUntil(() -> master("GET", "/classes/LBReview/" + id, null).optInt("Downvotes") == 1));
        JSONObject stored = master("GET", "/classes/LBReview/" + id, null);
        assertEquals(0, stored.optInt("Upvotes"));
        // count=1 with limit=0 asks Parse for the count alone. A count of one LBVoteReview row
        // means the user's vote row was changed, not duplicated.
        assertEquals(1, master("GET", "/classes/LBVoteReview?count=1&limit=0&where=" + where(new JSONObject().put("Review", id)), null).getInt("count"));
    }

    /** Job 5: the user's own review is deleted after confirming: Hidden on the server, its row gone. */
    @Test
    public void deleteOwnReview() throws Exception {
        ready();
        // Another user's review keeps a second row on screen, so the delete shows as a drop from
        // two rows to one.
        reviewBy(signUp("Dmitri"), "lgFRAlux01", 4, "Excellent espresso and very quiet in the morning.");
        // The review is saved through the SDK as the current user, which makes it the user's own
        // review.
        final ParseObject own = ownReview("lgFRAlux01", 1, "Crowded and the food had run out by nine.");
        FragmentActivity detail = open("lgFRAlux01");
        LinearLayout reviews = (LinearLayout) detail.findViewById(R.id.fragment_lounge_detail_reviews);
        assertEquals(2, reviews.getChildCount());
        View ownRow = null;
        for (int i = 0; i < reviews.getChildCount(); i++)
            if (texts(reviews.getChildAt(i)).contains("Crowded and the food had run out by nine.")) ownRow = reviews.getChildAt(i);
        // Only the user's own row shows the delete control.
        assertEquals(View.VISIBLE, ownRow.findViewById(R.id.fragment_review_item_layout_delete).getVisibility());

        ownRow.findViewById(R.id.fragment_review_item_review_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the alert starts the delete, which is sent as a Hidden flag.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> reviews.getChildCount() == 1));
        // The server row stays in place, with Hidden set to true.
        assertTrue(master("GET", "/classes/LBReview/" + own.getObjectId(), null).getBoolean("Hidden"));
        assertFalse(texts(reviews).contains("Crowded and the food had run out by nine."));
        assertNull(ReviewModel.read(own.getObjectId()));
        // Deleting a review leaves the detail screen open.
        assertFalse(detail.isFinishing());
    }

    /** Job 6: stars, an aspect and a text saved as the user's LBReview; rating again edits that review. */
    @Test
    public void rateAndEditReview() throws Exception {
        ready();
        // The lounge has no visible reviews, so the rate flow starts without an existing own
        // review.
        hideReviews("lgCDGafl01");
        FragmentActivity detail = open("lgCDGafl01");
        Dialog rate = openRate(detail);
        shotView(rate.getWindow().getDecorView(), "target/lounge-detail-rate.png");
        // Three stars and submit lead to the aspect page. "Comfort good" and submit_only then lead
        // to the text page.
        rate.findViewById(R.id.dialog_lounge_rate_three).performClick();
        rate.findViewById(R.id.dialog_lounge_rate_submit).performClick();
        rate.findViewById(R.id.dialog_lounge_rate_comfort_good).performClick();
        rate.findViewById(R.id.dialog_lounge_rate_submit_only).performClick();
        submitText(rate, "Lovely terrace, though the wifi kept dropping out.");
        JSONObject saved = awaitOwnReview("lgCDGafl01", "Lovely terrace, though the wifi kept dropping out.");
        // Rating and ReviewComfort come from the star and aspect choices.
        assertEquals(3, saved.getInt("Rating"));
        assertTrue(saved.getBoolean("ReviewComfort"));
        assertTrue(idleUntil(() -> texts(detail.findViewById(R.id.fragment_lounge_detail_reviews)).contains("Lovely terrace, though the wifi kept dropping out.")));

        final Dialog edit = openRate(detail);
        // The edit dialog fills in the saved text once the review has been fetched, hence the
        // wait.
        assertTrue(idleUntil(() -> ((EditText) edit.findViewById(R.id.dialog_lounge_rate_review)).getText().toString()
                .equals("Lovely terrace, though the wifi kept dropping out.")));
        edit.findViewById(R.id.dialog_lounge_rate_four).performClick();
        edit.findViewById(R.id.dialog_lounge_rate_submit).performClick();
        edit.findViewById(R.id.dialog_lounge_rate_submit_only).performClick();
        submitText(edit, "Lovely terrace, and the wifi works now as well.");
        JSONObject edited = awaitOwnReview("lgCDGafl01", "Lovely terrace, and the wifi works now as well.");
        // The same objectId shows that rating again updated the existing row.
        assertEquals(saved.getString("objectId"), edited.getString("objectId"));
        assertEquals(4, edited.getInt("Rating"));
        assertTrue(idleUntil(() -> texts(detail.findViewById(R.id.fragment_lounge_detail_reviews)).contains("Lovely terrace, and the wifi works now as well.")));
    }

    /** Issue 19: a second tap on submit while the new review saves adds no second review. */
    @Test
    public void doubleSubmitSavesOneReview() throws Exception {
        ready();
        hideReviews("lgCDGafl01");
        FragmentActivity detail = open("lgCDGafl01");
        Dialog rate = openRate(detail);
        rate.findViewById(R.id.dialog_lounge_rate_two).performClick();
        rate.findViewById(R.id.dialog_lounge_rate_submit).performClick();
        rate.findViewById(R.id.dialog_lounge_rate_submit_only).performClick();
        ((EditText) rate.findViewById(R.id.dialog_lounge_rate_review)).setText(repeat(40));
        // Two taps go in before any idling, so the second lands while the first save is still out.
        rate.findViewById(R.id.dialog_lounge_rate_submit_only).performClick();
        rate.findViewById(R.id.dialog_lounge_rate_submit_only).performClick();
        awaitOwnReview("lgCDGafl01", repeat(40));
        // An extra second gives a late duplicate time to appear before the count.
        idleFor(1000);
        assertEquals(1, ownReviews("lgCDGafl01").length());
    }

    /** Issue 19: the rate dialog closed while the server answers (an edit saving, a fetch failing) goes quietly; the edit is kept. */
    @Test
    public void rateDialogClosedWhileTheServerAnswers() throws Exception {
        ready();
        hideReviews("lgCDGafl01");
        // The existing own review has a 40-character text, and its arrival in the edit box marks
        // the fetch as done.
        final ParseObject own = ownReview("lgCDGafl01", 2, repeat(40));
        FragmentActivity detail = open("lgCDGafl01");

        final Dialog edit = openRate(detail);
        assertTrue(idleUntil(() -> ((EditText) edit.findViewById(R.id.dialog_lounge_rate_review)).length() == 40));
        edit.findViewById(R.id.dialog_lounge_rate_four).performClick();
        edit.findViewById(R.id.dialog_lounge_rate_submit).performClick();
        edit.findViewById(R.id.dialog_lounge_rate_submit_only).performClick();
        // A double submit followed by a cancel while the save is still out: the rating must still
        // reach 4 on the server.
        edit.findViewById(R.id.dialog_lounge_rate_submit_only).performClick();
        edit.cancel();
        assertTrue(idleUntil(() -> master("GET", "/classes/LBReview/" + own.getObjectId(), null).getInt("Rating") == 4));
        // Lets the cancelled dialog's remaining callbacks run before the next screen opens.
        idleFor(500);

        FragmentActivity again = open("lgCDGafl01");
        // With the row deleted on the server, the rate dialog's fetch of the review fails.
        master("DELETE", "/classes/LBReview/" + own.getObjectId(), null);
        again.findViewById(R.id.fragment_lounge_detail_rate).performClick();
        // Only up to the dialog's start: the review's fetch is then still out
        while (again.getSupportFragmentManager().findFragmentByTag("lounge_rate") == null) shadowOf(Looper.getMainLooper()).runOneTask();
        ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("lounge_rate")).dismiss();
        // Gives the failed fetch time to answer after the dismiss. The screen must stay open.
        idleFor(1000);
        assertFalse(again.isFinishing());
    }

    /** Rule: a review text of 30 to 200 characters is saved; 29 or 201 are refused with their message, new or edited. */
    @Test
    public void reviewTextBounds() throws Exception {
        ready();
        hideReviews("lgCDGafl01");
        FragmentActivity detail = open("lgCDGafl01");
        Dialog rate = openRate(detail);
        rate.findViewById(R.id.dialog_lounge_rate_two).performClick();
        rate.findViewById(R.id.dialog_lounge_rate_submit).performClick();
        rate.findViewById(R.id.dialog_lounge_rate_service_sad).performClick();
        rate.findViewById(R.id.dialog_lounge_rate_submit_only).performClick();
        // 29 and 201 characters each fail with their own toast. After a second, the server must
        // still have no own review.
        submitText(rate, repeat(29));
        assertEquals("Your review must be at least 30-characters long.", ShadowToast.getTextOfLatestToast());
        submitText(rate, repeat(201));
        assertEquals("Your review cannot be over 200-characters long.", ShadowToast.getTextOfLatestToast());
        idleFor(1000);
        assertEquals(0, ownReviews("lgCDGafl01").length());
        // Thirty characters, the lower bound, are saved.
        submitText(rate, repeat(30));
        awaitOwnReview("lgCDGafl01", repeat(30));

        assertTrue(idleUntil(() -> texts(detail.findViewById(R.id.fragment_lounge_detail_reviews)).contains(repeat(30))));
        final Dialog edit = openRate(detail);
        assertTrue(idleUntil(() -> ((EditText) edit.findViewById(R.id.dialog_lounge_rate_review)).length() == 30));
        // On edit the stars are kept, and the pages are stepped through to the text page.
        edit.findViewById(R.id.dialog_lounge_rate_submit).performClick();
        edit.findViewById(R.id.dialog_lounge_rate_submit_only).performClick();
        submitText(edit, repeat(201));
        assertEquals("Your review cannot be over 200-characters long.", ShadowToast.getTextOfLatestToast());
        // Two hundred characters, the upper bound, are accepted on edit.
        submitText(edit, repeat(200));
        awaitOwnReview("lgCDGafl01", repeat(200));
    }

    /** Job 7: check in (LBCheckIn with the location, recorded locally) and share it through query_shareFunction. */
    @Test
    public void checkInAndShare() throws Exception {
        Context ctx = ready();
        Preferences prefs = new Preferences(ctx);
        // A stored token for the network later chosen in the share dialog. The wait covers the
        // preference being applied.
        prefs.setFoursquareToken("t5-foursquare-token");
        assertTrue(idleUntil(() -> prefs.getFoursquareToken() != null));
        // The location permissions are granted before the fix is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FragmentActivity detail = open("lgLHRno101");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.4713);
        here.setLongitude(-0.4525);
        here.setTime(System.currentTimeMillis());
        // The simulated fix reaches the app and becomes PriveTraApplication.getLocation.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        assertTrue(idleUntil(() -> PriveTraApplication.getLocation() != null));

        detail.findViewById(R.id.fragment_lounge_detail_check_in).performClick();
        final String user = ParseUser.getCurrentUser().getObjectId();
        final JSONObject[] checkIn = new JSONObject[1];
        assertTrue(idleUntil(() -> {
            // The check-in is looked up by a pointer to the current user, and the button must also
            // read "Checked in".
            JSONArray rows = master("GET", "/classes/LBCheckIn?where=" + where(new JSONObject().put("User", pointer("_User", user))), null).getJSONArray("results");
            checkIn[0] = rows.length() > 0 ? rows.getJSONObject(0) : null;
            return checkIn[0] != null && "Checked in".equals(text(detail, R.id.fragment_lounge_detail_check_in));
        }));
        assertEquals("lgLHRno101", checkIn[0].getJSONObject("Lounge").getString("objectId"));
        // The stored location carries the simulated latitude.
        assertEquals(51.4713, checkIn[0].getJSONObject("Location").getDouble("lat"), 1e-6);
        // Stored by a background commit after "Checked in" shows
        assertTrue(idleUntil(() -> "lgLHRno101".equals(prefs.getCheckInLounge())));
        // The local lounge model records the check-in time.
        assertNotNull(LoungeModel.read("lgLHRno101").lastTimeCheckIn);

        // After the check-in, the share dialog is the latest dialog shown.
        Dialog share = ShadowDialog.getLatestDialog();
        shotView(share.getWindow().getDecorView(), "target/lounge-detail-share.png");
        share.findViewById(R.id.dialog_share_foursquare).performClick();
        share.findViewById(R.id.dialog_share_share).performClick();
        final JSONObject[] shared = new JSONObject[1];
        assertTrue(idleUntil(() -> {
            JSONArray rows = master("GET", "/classes/LBShare?where=" + where(new JSONObject().put("user", pointer("_User", user))), null).getJSONArray("results");
            shared[0] = rows.length() > 0 ? rows.getJSONObject(0) : null;
            return shared[0] != null;
        }));
        // Only the chosen network is listed, and the share points at the check-in and the lounge.
        assertEquals("[\"foursquare\"]", shared[0].getJSONArray("networks").toString());
        assertEquals(checkIn[0].getString("objectId"), shared[0].getJSONObject("checkIn").getString("objectId"));
        assertEquals("lgLHRno101", shared[0].getJSONObject("lounge").getString("objectId"));
    }

    /** Issue 19: the check-in dialog rebuilt on a rotation does not check in a second time. */
    @Test
    public void checkInOnceAcrossARotation() throws Exception {
        Context ctx = ready();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LoungeModel lounge = LoungeModel.read("lgLHRno101");
        Intent intent = new Intent(ctx, LoungeDetailActivity.class).putExtra("loungeId", lounge.getId()).putExtra("airportId", lounge.getAirport().getId());
        ActivityController<LoungeDetailActivity> controller = Robolectric.buildActivity(LoungeDetailActivity.class, intent).setup();
        FragmentActivity detail = settled(controller.get());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.4713);
        here.setLongitude(-0.4525);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        assertTrue(idleUntil(() -> PriveTraApplication.getLocation() != null));

        detail.findViewById(R.id.fragment_lounge_detail_check_in).performClick();
        // Main-looper work from the click runs first. recreate then rebuilds the activity and its
        // dialog, and the rebuilt dialog must not send a second check-in.
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        final String where = "/classes/LBCheckIn?where=" + where(new JSONObject().put("User", pointer("_User", ParseUser.getCurrentUser().getObjectId())));
        assertTrue(idleUntil(() -> master("GET", where, null).getJSONArray("results").length() > 0));
        // An extra 1.5 s give a late second row time to appear before the count.
        idleFor(1500);
        assertEquals(1, master("GET", where, null).getJSONArray("results").length());
    }

    /** Job 8: the lounge's photos as pages; a page shows its photo and owner, votes (with an email) and opens the owner's profile. */
    @Test
    public void photos() throws Exception {
        ready();
        FragmentActivity detail = open("lgLHRgal01");
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.fragment_lounge_detail_photos);
        assertTrue(idleUntil(() -> pager.getAdapter() != null));
        // This lounge has two seeded photos.
        assertEquals(2, pager.getAdapter().getCount());
        // instantiateItem returns the fragment for the current page, creating it if needed.
        final PhotoViewFragment page = (PhotoViewFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        assertTrue(idleUntil(() -> page.getView() != null && page.getView().findViewById(R.id.container_content).getVisibility() == View.VISIBLE
                && texts(page.getView()).contains("Amelia:")));
        String photoId = page.getArguments().getString("objectId");
        // The page's caption must equal the Description of the image row.
        assertTrue(texts(page.getView()).contains(master("GET", "/classes/LBImage/" + photoId, null).getString("Description")));
        shot(detail, "target/lounge-detail-photo.png");

        // Without an email the vote is refused.
        page.getView().findViewById(R.id.fragment_photo_view_vote_up).performClick();
        // Without an email, the vote shows this toast and nothing is sent.
        assertEquals(ctx().getString(R.string.fragment_lounge_email_required), ShadowToast.getTextOfLatestToast());
        final ParseUser me = ParseUser.getCurrentUser();
        // The address is derived from the user's objectId and saved before voting again.
        me.setEmail(me.getObjectId().toLowerCase() + "@t5.example.com");
        final boolean[] saved = {false};
        // The callback records success, and the wait ends when the save has answered.
        me.saveInBackground(e -> saved[0] = e == null);
        assertTrue(idleUntil(() -> saved[0]));
        page.getView().findViewById(R.id.fragment_photo_view_vote_up).performClick();
        assertTrue(idleUntil(() -> master("GET", "/classes/LBImage/" + photoId, null).optJSONArray("upvote") != null
                && master("GET", "/classes/LBImage/" + photoId, null).getJSONArray("upvote").toString().contains(me.getObjectId())));
        // The upvote is removed with Parse's Remove operation, so later tests find the photo's
        // upvote list as it was.
        master("PUT", "/classes/LBImage/" + photoId, new JSONObject().put("upvote", new JSONObject().put("__op", "Remove")
                .put("objects", new JSONArray().put(pointer("_User", me.getObjectId())))));

        // Tapping the owner's picture opens the user popup.
        page.getView().findViewById(R.id.fragment_photo_view_user_photo).performClick();
        idleFor(300);
        DialogFragment popup = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("user_popup");
        assertNotNull(popup);
        assertEquals("Amelia", text(popup.getDialog(), R.id.dialog_profile_popup_name));
    }

    /** A photo page opened offline shows the offline state, not a spinner. */
    @Test
    public void photoPageOffline() throws Exception {
        ready();
        // With no active network, the app sees itself as offline.
        shadowOf((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final PhotoViewFragment page = photoPage(open("lgLHRgal01"));
        assertTrue(idleUntil(() -> page.getView() != null && page.getView().findViewById(R.id.container_offline).getVisibility() == View.VISIBLE));
        // While offline, the progress spinner is hidden.
        assertEquals(View.GONE, page.getView().findViewById(R.id.container_progress).getVisibility());
    }

    /** A photo page turned while its photo still loads shows the photo and owner on the new screen. */
    @Test
    public void photoPageTurnedWhileLoading() throws Exception {
        ready();
        // The photo is slow to come, and not yet in memory from an earlier test.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().pause();
        LoungeModel lounge = LoungeModel.read("lgLHRgal01");
        Intent intent = new Intent(ctx(), LoungeDetailActivity.class).putExtra("loungeId", lounge.getId()).putExtra("airportId", lounge.getAirport().getId());
        ActivityController<LoungeDetailActivity> detail = Robolectric.buildActivity(LoungeDetailActivity.class, intent).setup();
        final PhotoViewFragment page = photoPage(detail.get());
        assertTrue(idleUntil(() -> page.getView() != null));
        // The spinner shows while the loader is paused.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.container_progress).getVisibility());
        // recreate rebuilds the page first. Only then is the loader resumed, so the load finishes
        // for the new page's view.
        detail.recreate();
        ImageLoader.getInstance().resume();
        // The fragment is looked up again, because the old one belonged to the destroyed activity.
        final PhotoViewFragment turned = photoPage(detail.get());
        assertTrue(idleUntil(() -> turned.getView() != null && turned.getView().findViewById(R.id.container_content).getVisibility() == View.VISIBLE
                && texts(turned.getView()).contains("Amelia:")));
    }

    /** Voting up twice lists the user once among the photo's upvotes; a vote whose query fails (the session has ended) sets its button back. */
    @Test
    public void votesCountOnceAndAFailedVoteIsUndone() throws Exception {
        ready();
        final PhotoViewFragment page = photoPage(open("lgLHRgal01"));
        assertTrue(idleUntil(() -> page.getView() != null && page.getView().findViewById(R.id.container_content).getVisibility() == View.VISIBLE));
        final ParseUser me = ParseUser.getCurrentUser();
        me.setEmail(me.getObjectId().toLowerCase() + "@t22.example.com");
        final boolean[] saved = {false};
        me.saveInBackground(e -> saved[0] = e == null);
        assertTrue(idleUntil(() -> saved[0]));
        String photoId = page.getArguments().getString("objectId");
        page.getView().findViewById(R.id.fragment_photo_view_vote_up).performClick();
        // Two quick taps on "up" are made before any idling.
        page.getView().findViewById(R.id.fragment_photo_view_vote_up).performClick();
        assertTrue(idleUntil(() -> master("GET", "/classes/LBImage/" + photoId, null).optJSONArray("upvote") != null
                && master("GET", "/classes/LBImage/" + photoId, null).getJSONArray("upvote").toString().contains(me.getObjectId())));
        // Gives any second write time to land before the list is read.
        idleFor(2000);
        String upvotes = master("GET", "/classes/LBImage/" + photoId, null).getJSONArray("upvote").toString();
        master("PUT", "/classes/LBImage/" + photoId, new JSONObject().put("upvote", new JSONObject().put("__op", "Remove")
                .put("objects", new JSONArray().put(pointer("_User", me.getObjectId())))));
        // split with -1 keeps trailing empty pieces, so the number of pieces minus one counts how
        // often the user id appears, which must be one.
        assertEquals(upvotes, 1, upvotes.split(me.getObjectId(), -1).length - 1);

        // Logging out on the server ends the session, so the app's next vote query fails.
        rest("POST", "/logout", new JSONObject(), me.getSessionToken());
        final ImageView up = (ImageView) page.getView().findViewById(R.id.fragment_photo_view_vote_up);
        final ImageView down = (ImageView) page.getView().findViewById(R.id.fragment_photo_view_vote_down);
        up.performClick();
        // When the vote fails, the button's drawable returns to its normal resource.
        assertTrue(idleUntil(() -> shadowOf(up.getDrawable()).getCreatedFromResId() == R.drawable.btn_gallery_good_normal));
        down.performClick();
        assertTrue(idleUntil(() -> shadowOf(down.getDrawable()).getCreatedFromResId() == R.drawable.btn_gallery_bad_normal));
    }

    // ------------------------------------------------------------------ helpers

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh app: seeded local database, a server user, onboarding done, the given access items selected. */
    private static Context ready(String... accessItems) throws Exception {
        final Preferences prefs = new Preferences(ctx());
        // Waits for seeding to finish and for a current Parse user with an objectId, then marks
        // onboarding done.
        assertTrue(idleUntil(() -> !prefs.isFirstRunLounges() && ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null));
        prefs.setFirstRun(false);
        assertTrue(idleUntil(() -> !prefs.isFirstRun()));
        for (String id : accessItems) {
            AccessItemModel item = AccessItemModel.read(id);
            // Selection is stored on the local access item model.
            item.selected = true;
            item.save();
        }
        return ctx();
    }

    /** The photo page the detail screen shows first. */
    private static PhotoViewFragment photoPage(FragmentActivity detail) throws Exception {
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.fragment_lounge_detail_photos);
        assertTrue(idleUntil(() -> pager.getAdapter() != null));
        // Returns the fragment for the pager's current item once the adapter is set.
        return (PhotoViewFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** The detail screen as the lounge list starts it: row ids of the lounge and its airport. */
    private static FragmentActivity open(String loungeId) throws Exception {
        LoungeModel lounge = LoungeModel.read(loungeId);
        Intent intent = new Intent(ctx(), LoungeDetailActivity.class);
        // The extras carry local row ids (getId), not Parse objectIds.
        intent.putExtra("loungeId", lounge.getId());
        intent.putExtra("airportId", lounge.getAirport().getId());
        return settled(Robolectric.buildActivity(LoungeDetailActivity.class, intent).setup().get());
    }

    /** A returning user with a saved trip (BA, economy, from the airport) taps the lounge in the trip screen's list. */
    private static FragmentActivity openFromTrip(String airportId, String loungeId) throws Exception {
        Context ctx = ready();
        SharedPreferences trip = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The trip preferences are written with commit, synchronously, before the trip screen
        // starts and reads them.
        trip.edit().putString(ctx.getString(R.string.prefs_key_trip_airline), "arlBA00001")
                .putString(ctx.getString(R.string.prefs_key_trip_airports), airportId)
                .putString(ctx.getString(R.string.prefs_key_trip_clasess), "200").commit();
        final FragmentActivity tripActivity = Robolectric.buildActivity(TripActivity.class).setup().get();
        final long rowId = LoungeModel.read(loungeId).getId();
        final ListView[] list = new ListView[1];
        final int[] position = {-1};
        // Scans every LoungeListFragment's adapter for the row id. The arrays let the lambda
        // return both the list and the position.
        assertTrue(idleUntil(() -> {
            for (Fragment f : tripActivity.getSupportFragmentManager().getFragments()) {
                if (f instanceof LoungeListFragment && f.getView() != null) {
                    ListAdapter a = ((LoungeListFragment) f).getListView().getAdapter();
                    for (int i = 0; a != null && i < a.getCount(); i++) {
                        if (a.getItemId(i) == rowId) {
                            list[0] = ((LoungeListFragment) f).getListView();
                            position[0] = i;
                            return true;
                        }
                    }
                }
            }
            return false;
        }));
        // The click uses the row id as its id, as the list passes it.
        list[0].performItemClick(list[0].getAdapter().getView(position[0], null, list[0]), position[0], rowId);
        // The trip screen must have started LoungeDetailActivity.
        Activity next = follow(tripActivity);
        assertTrue(next instanceof LoungeDetailActivity);
        return settled((FragmentActivity) next);
    }

    /** Waits until the reviews have loaded. */
    private static FragmentActivity settled(final FragmentActivity detail) throws Exception {
        // The reviews spinner being gone means the review fetch has answered.
        assertTrue(idleUntil(() -> detail.findViewById(R.id.fragment_lounge_detail_reviews_progress).getVisibility() == View.GONE));
        return detail;
    }

    private static Dialog openRate(FragmentActivity detail) throws Exception {
        detail.findViewById(R.id.fragment_lounge_detail_rate).performClick();
        // The 200 ms give the rate DialogFragment time to be added under the tag lounge_rate.
        idleFor(200);
        return ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("lounge_rate")).getDialog();
    }

    /** Types the text on the rate dialog's text page and submits it. */
    private static void submitText(Dialog rate, String text) throws Exception {
        ((EditText) rate.findViewById(R.id.dialog_lounge_rate_review)).setText(text);
        rate.findViewById(R.id.dialog_lounge_rate_submit_only).performClick();
        // The 100 ms let the validation toast show or the save start.
        idleFor(100);
    }

    /** Vote calls the review list has had answered: it tracks each answered good vote. */
    private static int answeredVotes() {
        int n = 0;
        // Counts the app's log lines under the Analytics tag that start with the vote action.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) if (item.msg.startsWith("Content Action: Vote")) n++;
        return n;
    }

    /**
     * The phrase "Quiet lounge. " is 14 characters long. It is repeated and then cut to the exact
     * length; for example, 30 gives two copies plus "Qu".
     */
    private static String repeat(int length) {
        StringBuilder b = new StringBuilder();
        while (b.length() < length) b.append("Quiet lounge. ");
        return b.substring(0, length);
    }

    private static JSONArray ownReviews(String lounge) throws Exception {
        // This master-key query filters by Lounge and User only, so hidden rows are included too.
        return master("GET", "/classes/LBReview?where=" + where(new JSONObject().put("Lounge", lounge)
                .put("User", ParseUser.getCurrentUser().getObjectId())), null).getJSONArray("results");
    }

    /** Waits for the current user's one review of the lounge to hold the content, and returns it. */
    private static JSONObject awaitOwnReview(String lounge, final String content) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        assertTrue(idleUntil(() -> {
            JSONArray rows = ownReviews(lounge);
            // Exactly one row is required, so a duplicate keeps the wait going until it fails.
            found[0] = rows.length() == 1 ? rows.getJSONObject(0) : null;
            return found[0] != null && content.equals(found[0].optString("Content"));
        }));
        return found[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void shotView(View v, String file) throws Exception {
        // The width is exactly 440 and the height at most 760. The bitmap then takes the measured
        // size.
        v.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(760, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    // ------------------------------------------------------------------ server (test set-up and checks)

    /** A new server user with the given first name: {objectId, sessionToken}. */
    private static JSONObject signUp(String firstName) throws Exception {
        // A random username, also used as the password, so each call creates a new user.
        String name = "t5-" + UUID.randomUUID();
        // The empty token sends no session header.
        return rest("POST", "/users", new JSONObject().put("username", name).put("password", name).put("firstName", firstName), "");
    }

    /**
     * A review of the lounge written by that user in the app (with the app's default ACL: its author
     * only), after the lounge's earlier reviews are hidden.
     */
    private static JSONObject reviewBy(JSONObject user, String lounge, int rating, String content) throws Exception {
        hideReviews(lounge);
        String id = user.getString("objectId");
        // The ACL grants read and write to the author alone.
        return rest("POST", "/classes/LBReview", new JSONObject().put("User", id).put("Lounge", lounge)
                .put("Rating", rating).put("Content", content).put("Hidden", false).put("Upvotes", 0).put("Downvotes", 0)
                .put("ACL", new JSONObject().put(id, new JSONObject().put("read", true).put("write", true))),
                user.getString("sessionToken"));
    }

    /** The current user's own review of the lounge, saved from the app. */
    private static ParseObject ownReview(String lounge, int rating, String content) throws Exception {
        final ParseObject own = new ParseObject("LBReview");
        own.put("User", ParseUser.getCurrentUser().getObjectId());
        own.put("Lounge", lounge);
        own.put("Rating", rating);
        own.put("Content", content);
        own.put("Hidden", false);
        own.saveInBackground();
        // The wait ends once the server has assigned an objectId.
        assertTrue(idleUntil(() -> own.getObjectId() != null));
        return own;
    }

    private static void hideReviews(String lounge) throws Exception {
        // "$ne true" also matches rows that have no Hidden field. The limit of 1000 raises Parse's
        // default page size.
        JSONArray rows = master("GET", "/classes/LBReview?limit=1000&where=" + where(new JSONObject().put("Lounge", lounge)
                .put("Hidden", new JSONObject().put("$ne", true))), null).getJSONArray("results");
        for (int i = 0; i < rows.length(); i++) {
            master("PUT", "/classes/LBReview/" + rows.getJSONObject(i).getString("objectId"), new JSONObject().put("Hidden", true));
        }
    }

    private static JSONObject pointer(String className, String objectId) throws Exception {
        // Builds the Parse pointer JSON used in where clauses and in Remove operations.
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    private static String where(JSONObject where) throws Exception {
        // URL-encodes the JSON for the where query parameter.
        return URLEncoder.encode(where.toString(), "UTF-8");
    }

    private static JSONObject master(String method, String path, JSONObject body) throws Exception {
        return rest(method, path, body, null);
    }

    /** A call to the Parse server stand-in: as the given session, as nobody (""), or (null) with the master key. */
    private static JSONObject rest(String method, String path, JSONObject body, String sessionToken) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:1337/parse" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "privetra");
        c.setRequestProperty("X-Parse-Client-Key", "privetra-client");
        // A null token adds the master key, which bypasses ACLs. An empty token sends neither key
        // nor session.
        if (sessionToken == null) c.setRequestProperty("X-Parse-Master-Key", "privetra-master");
        else if (!sessionToken.isEmpty()) c.setRequestProperty("X-Parse-Session-Token", sessionToken);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        }
        // Error bodies are read from getErrorStream. The "\A" delimiter reads the whole body as
        // one token, and an empty body becomes {}.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        JSONObject result = new JSONObject(s.hasNext() ? s.next() : "{}");
        // Any status of 400 or above throws with the body, which fails the test.
        if (c.getResponseCode() >= 400) throw new AssertionError(method + " " + path + ": " + result);
        return result;
    }
}
