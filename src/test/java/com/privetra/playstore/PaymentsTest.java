package com.privetra.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.Payments;
import com.google.android.gms.wallet.Wallet;
import com.parse.ParseUser;
import com.privetra.playstore.activity.PaymentsActivity;
import com.privetra.playstore.activity.PurchaseConfirmationActivity;
import com.privetra.playstore.activity.TripActivity;
import com.privetra.playstore.androidpay.AndroidPaySettings;
import com.privetra.playstore.utility.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/**
 * Issue 7, the payments screens, each from the app's start: returning user -> trip screen -> menu
 * "Payments" -> PaymentsActivity, against the Parse server and its card-token stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentsTest extends AppBase {

    private static final String SERVER = "http://localhost:1337";
    private static final String VISA = "4242424242424242";
    private static final String MASTERCARD = "5555555555554444";
    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 3);

    private final Payments mWallet = Wallet.Payments;
    private ActivityController<PaymentsActivity> mPayments;
    private ListView mList;

    @Before
    @After
    public void resetPaymentStatics() throws Exception {
        Wallet.Payments = mWallet;
        // AndroidPaySettings keeps the preferences of the app it was first made in.
        Field f = AndroidPaySettings.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Granted at install on a device; Parse's saveEventually checks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    // 1. Trip screen menu -> payments: the Google Pay row, the (empty) cards and the (empty) history.
    @Test
    public void paymentsScreenFromTripMenu() throws Exception {
        openPayments();
        assertTrue(idleUntil(() -> rows().size() == 5));
        assertEquals("[[Google Pay], [No payment method], [Add credit card], [Booking history], [No booking history]]",
                rows().toString());
    }

    // 2. "Add credit card" -> form -> token -> registered -> the card is in the list; the first
    // card is the default, and the add row then knows a card exists.
    @Test
    public void addCardFromForm() throws Exception {
        openPayments();
        Activity add = open("Add credit card");
        assertTrue(add.getIntent().getBooleanExtra("isFirstCard", false));
        fillCard(add, VISA, "12", YEAR);
        add.findViewById(R.id.activity_payments_add_card_save).performClick();
        back(add);
        assertTrue(idleUntil(() -> rows().contains(row("**** 4242", "Visa"))));
        assertFalse(rows().contains(row("No payment method")));
        assertTrue(isDefault("**** 4242"));

        Activity second = open("Add credit card");
        assertFalse(second.getIntent().getBooleanExtra("isFirstCard", true));
    }

    // 3. A card row -> edit: make default (only that card stays default), then delete.
    @Test
    public void editCardMakesDefaultAndDeletes() throws Exception {
        openPayments();
        registerCard(VISA);
        registerCard(MASTERCARD);
        mPayments.pause().resume();
        assertTrue(idleUntil(() -> rows().contains(row("**** 4444", "MasterCard"))));
        assertTrue(isDefault("**** 4242"));
        assertFalse(isDefault("**** 4444"));

        Activity edit = open("**** 4444");
        assertTrue(idleUntil(() -> texts(edit.getWindow().getDecorView()).contains("**** 4444  MasterCard")));
        edit.findViewById(R.id.activity_payments_edit_card_default).performClick();
        back(edit);
        assertTrue(idleUntil(() -> isDefault("**** 4444") && !isDefault("**** 4242")));
        assertEquals(1, defaultCards());

        Activity delete = open("**** 4242");
        assertTrue(idleUntil(() -> delete.findViewById(R.id.activity_payments_edit_card_delete).isEnabled()));
        delete.findViewById(R.id.activity_payments_edit_card_delete).performClick();
        back(delete);
        assertTrue(idleUntil(() -> !rows().contains(row("**** 4242", "Visa"))));
        assertTrue(rows().contains(row("**** 4444", "MasterCard")));
    }

    // 4. Google Pay row -> the default switch; the list marks Google Pay as default instead of the
    // card while Google Pay is ready, and drops the default once it is not. The card's own default
    // is cleared on the server too (saveEventually: the permission is granted before Parse starts).
    @Test
    @Config(application = LoungeDetailTest.InstalledApp.class)
    public void googlePayDefaultSwitch() throws Exception {
        Wallet.Payments = new ReadyWallet();
        openPayments();
        registerCard(VISA);
        mPayments.pause().resume();
        assertTrue(idleUntil(() -> isDefault("**** 4242")));

        Activity googlePay = open("Google Pay");
        CompoundButton box = (CompoundButton) googlePay.findViewById(R.id.activity_payments_google_pay_default);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(AndroidPaySettings.getInstance().isDefault());
        googlePay.finish();
        back(googlePay);
        assertTrue(idleUntil(() -> isDefault("Google Pay") && !isDefault("**** 4242")));
        assertTrue("nor on the server", idleUntil(() -> defaultCards() == 0));

        Wallet.Payments = mWallet;
        mPayments.pause().resume();
        assertTrue(idleUntil(() -> !AndroidPaySettings.getInstance().isDefault() && !isDefault("Google Pay")));
    }

    // 5. A past booking row opens its confirmation (bookingOrderObjectId) without confirming again.
    @Test
    public void pastBookingOpensConfirmation() throws Exception {
        openPayments();
        JSONObject order = pastBooking();
        mPayments.pause().resume();
        assertTrue(idleUntil(() -> position("T7 lounge pass") >= 0));

        Activity confirmation = open("T7 lounge pass");
        assertTrue(confirmation instanceof PurchaseConfirmationActivity);
        assertEquals(order.getString("objectId"), confirmation.getIntent().getStringExtra("bookingOrderObjectId"));
        assertNull(confirmation.getIntent().getStringExtra("transactionId"));
        String code = order.getString("confirmationId");
        assertTrue(idleUntil(() -> texts(confirmation.getWindow().getDecorView()).contains(code)));
    }

    // 6. The "no payment method" and "no booking history" rows open nothing.
    @Test
    public void placeholderRowsOpenNothing() throws Exception {
        openPayments();
        assertTrue(idleUntil(() -> rows().size() == 5));
        assertNull(open("No payment method"));
        assertNull(open("No booking history"));
    }

    // A card row's view reused for the Google Pay row shows Google Pay's own default state and no
    // card label.
    @Test
    public void googlePayRowInAReusedCardRowShowsItsOwnState() throws Exception {
        openPayments();
        registerCard(VISA);
        mPayments.pause().resume();
        assertTrue(idleUntil(() -> isDefault("**** 4242")));
        View card = mList.getChildAt(position("**** 4242") - mList.getFirstVisiblePosition());
        View googlePay = mList.getAdapter().getView(position("Google Pay"), card, mList);
        assertEquals(row("Google Pay"), texts(googlePay));
        assertTrue(googlePay.findViewById(R.id.fragment_payments_cards_default).getVisibility() != View.VISIBLE);
    }

    // Rule: the card service refuses a malformed number and a past expiry; the form says so and
    // no card is added.
    @Test
    public void refusedCardStaysOnForm() throws Exception {
        openPayments();
        Activity add = open("Add credit card");
        View save = add.findViewById(R.id.activity_payments_add_card_save);
        View error = add.findViewById(R.id.activity_payments_add_card_error);

        fillCard(add, "4242424242424241", "12", YEAR);
        save.performClick();
        assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE && save.isEnabled()));
        assertTrue(texts(error).toString().contains("Your card number is incorrect."));

        fillCard(add, VISA, "01", "2020");
        save.performClick();
        assertTrue(idleUntil(() -> save.isEnabled() && texts(error).toString().contains("expiration")));
        assertFalse(add.isFinishing());
        assertEquals(0, cards().length());
    }

    // Rule: when the cards or bookings query fails (here the session has ended), the empty state
    // shows, not a spinner.
    @Test
    public void failedQueryShowsEmpty() throws Exception {
        openPayments();
        user("POST", "logout", new JSONObject());
        mPayments.pause().resume();
        assertTrue(idleUntil(() -> mPayments.get().findViewById(R.id.container_empty).getVisibility() == View.VISIBLE));
    }

    /* -------------------------------------------------------------------------- helpers */

    private void openPayments() throws Exception {
        final Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setFirstRun(false);
        assertTrue(idleUntil(() -> !preferences.isFirstRun()));
        Activity trip = Robolectric.buildActivity(TripActivity.class).setup().get();
        assertTrue(idleUntil(() -> ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null));
        assertTrue(shadowOf(trip).clickMenuItem(R.id.fragment_trip_menu_payments));
        Intent next = shadowOf(trip).getNextStartedActivity();
        assertNotNull(next);
        mPayments = Robolectric.buildActivity(PaymentsActivity.class, next).setup();
        mList = (ListView) mPayments.get().findViewById(R.id.fragment_payments_list_view);
        assertTrue(idleUntil(() -> mList.getAdapter() != null));
    }

    /** The texts of each row of the payments list, as shown. */
    private List<List<String>> rows() {
        mList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 480, 2000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < mList.getChildCount(); i++) rows.add(texts(mList.getChildAt(i)));
        return rows;
    }

    private static List<String> row(String... texts) {
        List<String> row = new ArrayList<>();
        for (String t : texts) row.add(t);
        return row;
    }

    private int position(String text) {
        List<List<String>> rows = rows();
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i + mList.getFirstVisiblePosition();
        return -1;
    }

    private boolean isDefault(String text) {
        int p = position(text);
        return p >= 0 && mList.getChildAt(p - mList.getFirstVisiblePosition())
                .findViewById(R.id.fragment_payments_cards_default).getVisibility() == View.VISIBLE;
    }

    /** Clicks the row showing text; returns the screen it opened (the list pauses), or null. */
    private Activity open(String text) throws Exception {
        int p = position(text);
        assertTrue(text, p >= 0);
        mList.performItemClick(mList.getChildAt(p - mList.getFirstVisiblePosition()), p, mList.getAdapter().getItemId(p));
        if (shadowOf(mPayments.get()).peekNextStartedActivity() == null) return null;
        mPayments.pause();
        return follow(mPayments.get());
    }

    /** Waits until the child screen finished with RESULT_OK, then the list comes back. */
    private void back(Activity child) throws Exception {
        assertTrue(idleUntil(child::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        mPayments.resume();
    }

    private static void fillCard(Activity add, String number, String month, String year) {
        ((EditText) add.findViewById(R.id.activity_payments_add_card_number)).setText(number);
        ((EditText) add.findViewById(R.id.activity_payments_add_card_month)).setText(month);
        ((EditText) add.findViewById(R.id.activity_payments_add_card_year)).setText(year);
        ((EditText) add.findViewById(R.id.activity_payments_add_card_cvc)).setText("123");
    }

    /** A card of the current user, made as the add-card screen makes it (token, then register). */
    private void registerCard(String number) throws Exception {
        JSONObject token = http("POST", SERVER + "/stripe/v1/tokens",
                "card[number]=" + number + "&card[exp_month]=12&card[exp_year]=" + YEAR + "&card[cvc]=123",
                "Content-Type", "application/x-www-form-urlencoded", "Authorization", "Bearer sk_test_t7");
        cloud("query_payments_registerCreditCard", new JSONObject().put("cardToken", token.getString("id"))
                .put("label", "").put("userId", ParseUser.getCurrentUser().getObjectId()));
    }

    private JSONArray cards() throws Exception {
        return user("GET", "classes/LBPaymentCard", null).getJSONArray("results");
    }

    private int defaultCards() throws Exception {
        JSONArray cards = cards();
        int count = 0;
        for (int i = 0; i < cards.length(); i++) if (cards.getJSONObject(i).optBoolean("Default")) count++;
        return count;
    }

    /**
     * A paid, confirmed order of the current user, bought wholly with credit: a one-unit item of
     * its own (no lounge of the app's data) and a credit code of its own, both made with the
     * master key, so nothing depends on what earlier runs sold.
     */
    private JSONObject pastBooking() throws Exception {
        String tag = "t7-" + System.nanoTime();
        JSONObject publicRead = new JSONObject().put("*", new JSONObject().put("read", true));
        String code = master("POST", "classes/LBCreditCode", new JSONObject().put("value", 5).put("type", "promo")
                .put("active", true).put("ACL", publicRead)).getString("objectId");
        master("POST", "classes/LBInventory", new JSONObject().put("inventoryId", tag).put("bookingLoungeId", tag)
                .put("bookingType", "standard").put("Description", "T7 lounge pass").put("price", 5)
                .put("currencies", new JSONObject().put("USD", 5)).put("unitsPerDay", 1)
                .put("codeTypes", new JSONArray().put("QRCode")).put("ACL", new JSONObject()));
        cloud("enterCreditCode", new JSONObject().put("creditCode", code));
        String bookingId = cloud("reserveInventory", new JSONObject().put("inventoryId", tag).put("units", 1))
                .getJSONObject("result").getString("bookingId");
        String transactionId = cloud("createTransaction", new JSONObject().put("bookingId", bookingId)
                .put("currency", "USD").put("shouldUseCredit", true)).getJSONObject("result").getString("transactionId");
        return cloud("confirmBooking", new JSONObject().put("transactionId", transactionId)).getJSONObject("result");
    }

    private JSONObject cloud(String function, JSONObject params) throws Exception {
        return user("POST", "functions/" + function, params);
    }

    private JSONObject user(String method, String path, JSONObject body) throws Exception {
        return http(method, SERVER + "/parse/" + path, body == null ? null : body.toString(), "Content-Type", "application/json",
                "X-Parse-Application-Id", "privetra", "X-Parse-Client-Key", "privetra-client",
                "X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken());
    }

    private static JSONObject master(String method, String path, JSONObject body) throws Exception {
        return http(method, SERVER + "/parse/" + path, body.toString(), "Content-Type", "application/json",
                "X-Parse-Application-Id", "privetra", "X-Parse-Master-Key", "privetra-master");
    }

    private static JSONObject http(String method, String url, String body, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        assertTrue(url + " " + status + ": " + text, status < 400);
        return new JSONObject(text);
    }

    /** Google Pay ready to pay (the Wallet stand-in itself never is). */
    private static class ReadyWallet implements Payments {
        @Override
        public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client) {
            return new PendingResult<BooleanResult>(new BooleanResult(new Status(0), true));
        }

        @Override
        public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
        }
    }
}
