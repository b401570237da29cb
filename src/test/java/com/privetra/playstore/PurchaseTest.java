/*
 * Drives the lounge purchase flow end to end under Robolectric against a running Parse server.
 * Tests open TripActivity, PurchaseActivity and PurchaseConfirmationActivity and click through
 * their dialogs. They then read the LBBooking, LBTransaction, LBPaymentCard and LBBookingOrder
 * rows back over REST with the master key, to check what was reserved and charged. The field
 * mPurchase holds the controller of the last purchase screen, so a test can pause, resume,
 * recreate or destroy it. Wallet.Payments is swapped by some tests and put back after every test.
 * Tests that hold or pay for units hand them back in finally blocks, so the inventory stays
 * bookable for the tests that follow.
 */
package com.privetra.playstore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.Payments;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.privetra.playstore.LBBooking.LBBooking;
import com.privetra.playstore.LBBooking.LBBookingEngine;
import com.privetra.playstore.LBBooking.LBBookingEngineCallListener;
import com.privetra.playstore.LBBooking.LBBookingLounge;
import com.privetra.playstore.LBBooking.LBBookingOrder;
import com.privetra.playstore.LBBooking.LBCurrency;
import com.privetra.playstore.activity.PaymentsAddCardActivity;
import com.privetra.playstore.activity.PurchaseActivity;
import com.privetra.playstore.activity.PurchaseConfirmationActivity;
import com.privetra.playstore.activity.TripActivity;
import com.privetra.playstore.androidpay.AndroidPaySettings;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.dialog.GeneralInfoDialogFragment;
import com.privetra.playstore.dialog.PurchaseAndroidPayDialogFragment;
import com.privetra.playstore.dialog.PurchaseCardDialogFragment;
import com.privetra.playstore.dialog.PurchaseCurrencyDialogFragment;
import com.privetra.playstore.dialog.PurchaseItemDialogFragment;
import com.privetra.playstore.dialog.PurchaseNameDialogFragment;
import com.privetra.playstore.dialog.SettingsEmailDialogFragment;
import com.privetra.playstore.fragment.PurchaseFragment;
import com.privetra.playstore.utility.Preferences;
import com.stripe.model.Token;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Buying lounge access (issue 6): the purchase screen, its dialogs, LBBooking against the server's
 * reserveInventory / createTransaction / cancelTransaction, Android Pay through the Wallet
 * stand-in, and the confirmation with its barcodes. Cards come from the stripe stand-in; the
 * billing stand-in declines a card unless the test approves it with the master key.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest extends AppBase {

    /**
     * Base address for every server call made through http: the Parse REST paths under /parse/ and
     * the card-token endpoint.
     */
    private static final String SERVER = "http://localhost:1337";
    /**
     * Lounge object ids passed to LoungeModel.read and startPurchase; waitForUser only waits for
     * LHR_PLAZA to be present locally.
     */
    private static final String LHR_PLAZA = "lgLHRplz01", FRA_LUXX = "lgFRAlux01";

    /**
     * JUnit builds a new instance for each test, so this captures whatever Wallet.Payments holds
     * before the test body can replace it with a ReadyPayments.
     */
    private final Payments mStandInPayments = Wallet.Payments;
    /**
     * Set by startPurchase to the last purchase screen built. Tests drive its lifecycle through
     * it, and after recreate() its get() returns the new activity, not the one the test held
     * before.
     */
    private ActivityController<PurchaseActivity> mPurchase;

    /**
     * Runs after every test, including failed ones, so a ready wallet or a cached settings
     * instance cannot leak into the next test.
     */
    @After
    public void restoreWallet() throws Exception {
        // Puts back the Payments seen when the test began, so a test that never installs
        // ReadyPayments finds Android Pay not ready.
        Wallet.Payments = mStandInPayments;
        // AndroidPaySettings keeps the preferences of the app it was first made in, and the Google
        // Pay default a ready wallet set there, for the tests that follow.
        Field instance = AndroidPaySettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static reference drops the instance built in this test's application.
        instance.set(null, null);
    }

    // ------------------------------------------------------------------ jobs

    /** Job 1: the lounge list's Buy (after the email) opens PurchaseActivity with PurchaseFragment; a card added from its card dialog comes back as result 400 and is listed. */
    @Test
    public void buyOnTheTripScreenOpensThePurchaseScreen() throws Exception {
        // The first-run flag is turned off and waited on before the trip screen is built, so the
        // trip screen starts with the flag already cleared.
        Preferences preferences = new Preferences(app());
        preferences.setFirstRun(false);
        assertTrue(idleUntil(() -> !preferences.isFirstRun()));
        // setup() takes the activity through create, start, postCreate and resume, so its menu and
        // views exist.
        final FragmentActivity trip = Robolectric.buildActivity(TripActivity.class).setup().get();
        waitForUser();
        // clickMenuItem returns false when no handler takes the item, which fails the test here.
        assertTrue(shadowOf(trip).clickMenuItem(R.id.fragment_trip_menu_add_airport));
        Intent pick = shadowOf(trip).getNextStartedActivityForResult().intent;
        // The airport picker started for a result is answered directly with an airportId extra, as
        // if that airport had been chosen in it.
        shadowOf(trip).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("airportId", AirportModel.read("Lq3mX8aPz1").getId()));
        while (shadowOf(trip).getNextStartedActivity() != null) ;
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // Chooses the first item of the dialog that appears after the airport is added.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // A one-element array lets the lambda below hand the found row out to the test.
        final View[] row = new View[1];
        assertTrue(idleUntil(() -> {
            // Measures and lays out the window on each poll; without this the ListView has no
            // child views for row() to search.
            layout(trip);
            row[0] = row(trip.getWindow().getDecorView(), "Plaza Premium Lounge");
            // Waits for the price as well as the name, so the Buy click below lands on a row that
            // has its inventory.
            return row[0] != null && texts(row[0]).contains("$52");
        }));
        // Buy first asks for an email, in SettingsEmailDialogFragment, before the purchase screen
        // can start.
        row[0].findViewById(R.id.fragment_lounge_list_buy_linear_layout).performClick();
        DialogFragment email = dialog(trip, SettingsEmailDialogFragment.class);
        ((TextView) email.getDialog().findViewById(R.id.dialog_settings_email)).setText("t6-" + System.nanoTime() + "@example.com");
        email.getDialog().findViewById(R.id.dialog_settings_email_submit).performClick();
        assertTrue(idleUntil(() -> shadowOf(trip).peekNextStartedActivity() != null));

        FragmentActivity purchase = (FragmentActivity) follow(trip);
        assertTrue(purchase instanceof PurchaseActivity);
        assertTrue(purchase.getSupportFragmentManager().findFragmentById(R.id.activity_purchase_fragment) instanceof PurchaseFragment);
        waitLoaded(purchase);
        // $52 is the default item for one person, which the total shows before anything is
        // changed.
        assertTrue(texts(purchase.getWindow().getDecorView()).containsAll(list("Plaza Premium Lounge", "Terminal 2", "3 hour lounge access", "Total $52")));

        purchase.findViewById(R.id.fragment_purchase_card_change_relative).performClick();
        ListView cards = cardList(purchase);
        // The card is only registered on the server below; before that the list must not show it.
        assertFalse(listTexts(cards).contains("**** 4242"));
        clickRow(cards, "Add credit card");
        Intent add = shadowOf(purchase).getNextStartedActivityForResult().intent;
        assertEquals(PaymentsAddCardActivity.class.getName(), add.getComponent().getClassName());
        // Registers the card on the server while the card dialog is open, as the add-card screen
        // would.
        addCard(false);
        // Delivering RESULT_OK for the add-card intent makes the screen reload its cards; the list
        // below is the same ListView, refreshed in place.
        shadowOf(purchase).receiveResult(add, Activity.RESULT_OK, new Intent());
        assertTrue(idleUntil(() -> listTexts(cards).contains("**** 4242")));
    }

    /** Job 2: item, currency, guests and payment are picked in their dialogs; away from the airport it warns first; without a name nothing is bought. */
    @Test
    public void thePurchaseScreenPicksItemCurrencyGuestsAndPayment() throws Exception {
        waitForUser();
        addCard(false);
        // Gives the user credit before the screen opens; the card dialog later lists it as $10.00,
        // and the title shows credit and card together.
        cloud("enterCreditCode", "creditCode", "WELCOME10");
        FragmentActivity purchase = openPurchase(LHR_PLAZA);
        assertEquals("Credit + Card(4242)", text(purchase, R.id.fragment_purchase_card_title));

        purchase.findViewById(R.id.fragment_purchase_currency_change_relative).performClick();
        // Switching currency reloads prices, so the test waits for the currency label and for
        // loading to end before reading the total.
        pickAndDone(purchase, PurchaseCurrencyDialogFragment.class, R.id.dialog_purchase_currency_list, "GBP");
        assertTrue(idleUntil(() -> "GBP".equals(text(purchase, R.id.fragment_purchase_cart_change))));
        waitLoaded(purchase);
        // One person at the GBP price of the default item: £40.
        assertEquals("Total £40", text(purchase, R.id.fragment_purchase_cart_title));

        purchase.findViewById(R.id.fragment_purchase_item_change_relative).performClick();
        // The shower item costs £50, which the total below builds on.
        pickAndDone(purchase, PurchaseItemDialogFragment.class, R.id.dialog_purchase_item_list, "Lounge access with shower (£50)");
        assertEquals("Lounge access with shower", text(purchase, R.id.fragment_purchase_item_title));

        // Two adds and one subtract leave two people (you plus one guest), so the total is 2 × £50
        // = £100.
        purchase.findViewById(R.id.fragment_purchase_add).performClick();
        purchase.findViewById(R.id.fragment_purchase_add).performClick();
        purchase.findViewById(R.id.fragment_purchase_sub).performClick();
        assertEquals("You + 1 guest", text(purchase, R.id.fragment_purchase_person_title));
        assertEquals("Total £100", text(purchase, R.id.fragment_purchase_cart_title));

        purchase.findViewById(R.id.fragment_purchase_card_change_relative).performClick();
        ListView cards = cardList(purchase);
        assertTrue(listTexts(cards).containsAll(list("$10.00", "**** 4242")));
        ((CheckBox) cards.findViewById(R.id.fragment_purchase_list_use_credit_checkbox)).setChecked(false);
        clickDone(dialog(purchase, PurchaseCardDialogFragment.class));
        assertEquals("Card(4242)", text(purchase, R.id.fragment_purchase_card_title));

        // Far from Heathrow: the warning comes first, and Cancel buys nothing.
        simulateLocation(40.6413, -73.7781);
        purchase.findViewById(R.id.fragment_purchase_complete).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(warning.getWindow().getDecorView()).contains(app().getString(R.string.fragment_purchase_warning_message)));
        // Cancel on the warning stops the purchase before any reservation is made.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // At Heathrow (a new fix on the next start): straight to the name, and no name, no purchase.
        mPurchase.pause().stop().start().resume();
        waitLoaded(purchase);
        // A position at the lounge's airport, so no warning appears and the name dialog comes up
        // at once.
        simulateLocation(51.4700, -0.4543);
        purchase.findViewById(R.id.fragment_purchase_complete).performClick();
        DialogFragment name = dialog(purchase, PurchaseNameDialogFragment.class);
        ((AlertDialog) name.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Long enough for a reservation the app should not make to reach the server
        idleFor(2000);
        // me() builds the user pointer for the where query; zero LBBooking rows proves nothing was
        // reserved.
        assertEquals(0, rows("LBBooking", "{\"user\":" + me() + "}").length());
        // No confirmation screen was started either.
        assertNull(shadowOf(purchase).getNextStartedActivity());
    }

    /** Job 3: Complete purchase reserves and pays (LBBooking), then opens the confirmation with the transaction. */
    @Test
    public void completePurchaseReservesPaysAndOpensTheConfirmation() throws Exception {
        waitForUser();
        // An approved card, so the billing side accepts the charge and the transaction succeeds.
        ParseObject card = addCard(true);
        FragmentActivity purchase = openPurchase(LHR_PLAZA);
        purchase.findViewById(R.id.fragment_purchase_complete).performClick();
        // Confirms the away-from-the-airport warning, as buy() does; no location is simulated in
        // this test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This test does not call named(), so the user has no name and the name dialog must be
        // filled in.
        DialogFragment name = dialog(purchase, PurchaseNameDialogFragment.class);
        ((TextView) name.getDialog().findViewById(R.id.dialog_purchase_name_first)).setText("Ada");
        ((TextView) name.getDialog().findViewById(R.id.dialog_purchase_name_last)).setText("Lovelace");
        ((AlertDialog) name.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Consumes the started confirmation intent and returns its transactionId extra.
        String transactionId = confirmationStarted(purchase);
        try {
            JSONObject transaction = row("LBTransaction", transactionId);
            assertEquals("LB_Status_Success", transaction.getString("status"));
            // One person at $52, so the amount charged is 52.
            assertEquals(52, transaction.getInt("amount"));
            assertEquals(card.getObjectId(), transaction.getJSONObject("paymentCard").getString("objectId"));
            // After payment the booking row moves to "transacted".
            assertEquals("transacted", row("LBBooking", transaction.getJSONObject("booking").getString("objectId")).getString("status"));
        } finally {
            // Cancels in finally so the held units go back even when an assertion above fails.
            cloud("cancelTransaction", "transactionId", transactionId);
        }
    }

    /** Job 4: with the Wallet stand-in not ready Android Pay is not offered; ready (test Payments), the masked and full wallet pay through a card registered from the Stripe token. */
    @Test
    public void androidPayIsOfferedOnlyWhenTheWalletIsReady() throws Exception {
        waitForUser();
        // Gives the user a first and last name; tests that call named() buy without passing
        // through PurchaseNameDialogFragment.
        named();
        FragmentActivity purchase = openPurchase(LHR_PLAZA);
        purchase.findViewById(R.id.fragment_purchase_card_change_relative).performClick();
        // With the wallet not ready, the card list offers no Google Pay row.
        assertFalse(listTexts(cardList(purchase)).contains("Google Pay"));
        dialog(purchase, PurchaseCardDialogFragment.class).dismiss();
        // The Android Pay button is hidden while the wallet is not ready.
        assertEquals(View.GONE, purchase.findViewById(R.id.fragment_android_pay_button_layout).getVisibility());

        ReadyPayments wallet = new ReadyPayments();
        // From here on the app's readiness check gets true, and full-wallet requests are recorded
        // instead of sent.
        Wallet.Payments = wallet;
        // Pausing and resuming makes the screen ask the wallet about readiness again.
        mPurchase.pause().resume();
        assertTrue(idleUntil(() -> "Credit + Google Pay".equals(text(purchase, R.id.fragment_purchase_card_title))));
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.fragment_android_pay_button_layout).getVisibility());
        // With Google Pay chosen, the ordinary Complete purchase button is hidden and only the
        // Android Pay button is shown.
        assertEquals(View.GONE, purchase.findViewById(R.id.fragment_purchase_complete_button_layout).getVisibility());

        MaskedWallet masked = MaskedWallet.newBuilder().setGoogleTransactionId("gtx-t6").build();
        // Delivers the masked wallet as if the Android Pay button's request had returned; this
        // opens the Android Pay confirmation dialog.
        shadowOf(purchase).callOnActivityResult(PurchaseFragment.LOAD_MASKED_WALLET_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(WalletConstants.EXTRA_MASKED_WALLET, masked));
        DialogFragment confirm = dialog(purchase, PurchaseAndroidPayDialogFragment.class);
        // The dialog shows the same total as the screen: one person at $52.
        assertEquals("$52", ((TextView) confirm.getView().findViewById(R.id.text_total_price)).getText().toString());
        confirm.getView().findViewById(R.id.fragment_purchase_android_pay_dialog_complete).performClick();
        // Completing the dialog asks ReadyPayments for the full wallet, so its fields show what
        // the app requested.
        assertEquals(PurchaseFragment.LOAD_FULL_WALLET_REQUEST_CODE, wallet.requestCode);
        assertEquals("gtx-t6", wallet.request.getGoogleTransactionId());
        // The cart total is sent as the string form of a decimal amount, here 52.0 for $52.
        assertEquals("52.0", wallet.request.getCart().getTotalPrice());

        // A fresh card token as JSON; the app registers its card from the token inside the full
        // wallet.
        String tokenJson = token();
        // Approves the token's card id, so billing accepts the charge made through it.
        approve(Token.GSON.fromJson(tokenJson, Token.class).getCard().getId());
        FullWallet full = FullWallet.newBuilder().setGoogleTransactionId("gtx-t6")
                .setPaymentMethodToken(new PaymentMethodToken(1, tokenJson)).build();
        shadowOf(purchase).callOnActivityResult(PurchaseFragment.LOAD_FULL_WALLET_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(WalletConstants.EXTRA_FULL_WALLET, full));
        // Waits for an alert that is showing, because getLatestAlertDialog can still return an
        // older, dismissed dialog.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String transactionId = confirmationStarted(purchase);
        try {
            JSONObject transaction = row("LBTransaction", transactionId);
            assertEquals("LB_Status_Success", transaction.getString("status"));
            // The app registers the wallet's card with the label "ANDROID PAY", which the
            // transaction's payment card carries.
            assertEquals("ANDROID PAY", row("LBPaymentCard", transaction.getJSONObject("paymentCard").getString("objectId")).getString("Label"));
        } finally {
            cloud("cancelTransaction", "transactionId", transactionId);
        }
    }

    /** Issue 19: the Android Pay confirmation the system rebuilds on a rotation still completes. */
    @Test
    public void androidPayConfirmationCompletesAfterRotation() throws Exception {
        waitForUser();
        named();
        ReadyPayments wallet = new ReadyPayments();
        Wallet.Payments = wallet;
        FragmentActivity purchase = openPurchase(LHR_PLAZA);
        // Waits until the screen has picked up the ready wallet before the masked wallet arrives.
        assertTrue(idleUntil(() -> "Credit + Google Pay".equals(text(purchase, R.id.fragment_purchase_card_title))));
        shadowOf(purchase).callOnActivityResult(PurchaseFragment.LOAD_MASKED_WALLET_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(WalletConstants.EXTRA_MASKED_WALLET, MaskedWallet.newBuilder().setGoogleTransactionId("gtx-t19").build()));
        // Makes sure the dialog is added before the activity is rebuilt.
        dialog(purchase, PurchaseAndroidPayDialogFragment.class);
        // recreate() destroys the activity and builds a new one from its saved state; the fragment
        // manager restores the dialog in it.
        mPurchase.recreate();
        // The restored dialog lives in the new activity, so it is looked up through
        // mPurchase.get(), not the old reference.
        DialogFragment confirm = dialog(mPurchase.get(), PurchaseAndroidPayDialogFragment.class);
        confirm.getView().findViewById(R.id.fragment_purchase_android_pay_dialog_complete).performClick();
        // The same ReadyPayments is still installed, so the request shows that the rebuilt dialog
        // completed.
        assertEquals(PurchaseFragment.LOAD_FULL_WALLET_REQUEST_CODE, wallet.requestCode);
    }

    /** Issue 19: when the cards cannot be loaded the card dialog says so instead of loading for ever. */
    @Test
    public void cardDialogShowsOfflineWhenTheCardsFailToLoad() throws Exception {
        waitForUser();
        named();
        FragmentActivity purchase = openPurchase(LHR_PLAZA);
        // Deleting the user with the master key makes the app's session invalid, so its later
        // queries fail.
        master("DELETE", "users/" + ParseUser.getCurrentUser().getObjectId(), null);
        idleFor(6000); // the server's session cache lets the token through for a few seconds
        purchase.findViewById(R.id.fragment_purchase_card_change_relative).performClick();
        // The offline container belongs to the card dialog's own view, found before the failure is
        // shown.
        View offline = dialog(purchase, PurchaseCardDialogFragment.class).getDialog().findViewById(R.id.container_offline);
        assertTrue(idleUntil(() -> offline.getVisibility() == View.VISIBLE));
    }

    /** With the session gone, lounge, cards and credit all fail to load, and the purchase screen is drawn all the same. */
    @Test
    public void aFailedCardQueryStillShowsThePurchase() throws Exception {
        waitForUser();
        // The user is deleted before the screen opens, so every load the screen makes fails.
        master("DELETE", "users/" + ParseUser.getCurrentUser().getObjectId(), null);
        idleFor(6000); // the server's session cache lets the token through for a few seconds
        // startPurchase rather than openPurchase, since waitLoaded needs a non-empty item title,
        // which a failed load need not give.
        final Activity purchase = startPurchase(LHR_PLAZA);
        assertTrue(idleUntil(() -> purchase.findViewById(R.id.container_content).getVisibility() == View.VISIBLE
                && purchase.findViewById(R.id.container_progress).getVisibility() == View.GONE));
    }

    /** A credit whose code the user may not read fails the credit lookup: the purchase screen and the card list show all the same, the list with the error. */
    @Test
    public void aFailedCreditLookupStillShowsThePurchaseAndTheCards() throws Exception {
        waitForUser();
        // An empty ACL object gives no one read access, so the user can enter the code but the
        // credit lookup that follows cannot read it.
        String code = new JSONObject(master("POST", "classes/LBCreditCode",
                "{\"value\":3,\"type\":\"promo\",\"active\":true,\"ACL\":{}}")).getString("objectId");
        cloud("enterCreditCode", "creditCode", code);
        FragmentActivity purchase = openPurchase(LHR_PLAZA);
        purchase.findViewById(R.id.fragment_purchase_card_change_relative).performClick();
        View content = dialog(purchase, PurchaseCardDialogFragment.class).getDialog().findViewById(R.id.container_content);
        // The card list still shows its content even though the credit lookup failed.
        assertTrue(idleUntil(() -> content.getVisibility() == View.VISIBLE));
        // The failure is reported in a separate GeneralInfoDialogFragment, looked up on its own.
        assertTrue(texts(dialog(purchase, GeneralInfoDialogFragment.class).getDialog().getWindow().getDecorView()).contains("Credit error"));
    }

    /** Issue 19: a stored Android Pay card, even a default one, is neither listed nor chosen. */
    @Test
    public void storedAndroidPayCardIsNotChosen() throws Exception {
        waitForUser();
        // Registers a card under the label "ANDROID PAY" for the current user, as the app does for
        // wallet payments.
        ParseObject card = (ParseObject) cloud("query_payments_registerCreditCard", "cardToken", new JSONObject(token()).getString("id"),
                "label", "ANDROID PAY", "userId", ParseUser.getCurrentUser().getObjectId());
        // Marks that card as the default with the master key, so only the label can keep it from
        // being chosen.
        master("PUT", "classes/LBPaymentCard/" + card.getObjectId(), "{\"Default\":true}");
        FragmentActivity purchase = openPurchase(LHR_PLAZA);
        // The card title must not name the 4242 card on opening, even though it is the default.
        assertFalse(text(purchase, R.id.fragment_purchase_card_title).contains("4242"));
        purchase.findViewById(R.id.fragment_purchase_card_change_relative).performClick();
        assertFalse(listTexts(cardList(purchase)).contains("**** 4242"));
        // Pressing Done with nothing picked must not select that card either.
        clickDone(dialog(purchase, PurchaseCardDialogFragment.class));
        assertFalse(text(purchase, R.id.fragment_purchase_card_title).contains("4242"));
    }

    /** Job 5: the confirmation confirms the booking and shows lounge, name, guests and one barcode page per code (QR, DataMatrix, Code128) in BebasNeue. */
    @Test
    public void theConfirmationShowsTheBookingAndItsBarcodes() throws Exception {
        waitForUser();
        named();
        // Two units reserved and paid, so the confirmation speaks of one guest.
        String transactionId = paidTransaction("invLHRppl3h", 2, addCard(true));
        try {
            Activity confirmation = openConfirmation(transactionId);
            List<String> shown = texts(confirmation.getWindow().getDecorView());
            // The message is the whole list of shown texts, so a failure prints what was on
            // screen; "1 of 3" is the carousel's position label.
            assertTrue(shown.toString(), shown.containsAll(list("Plaza Premium Lounge", "Terminal 2", "Ada Lovelace + 1 guest", "3 hour lounge access", "1 of 3")));
            // The confirmationId of the single order for this transaction is the text that every
            // barcode must encode.
            String code = rows("LBBookingOrder", "{\"transaction\":{\"__type\":\"Pointer\",\"className\":\"LBTransaction\",\"objectId\":\"" + transactionId + "\"}}")
                    .getJSONObject(0).getString("confirmationId");

            ViewPager pager = (ViewPager) confirmation.findViewById(R.id.fragment_purchase_code_carousel);
            // Three pages, one per barcode format.
            assertEquals(3, pager.getAdapter().getCount());
            Set<BarcodeFormat> formats = new HashSet<>();
            // The expected font is loaded from the same asset, so text widths can be compared.
            Typeface bebas = Typeface.createFromAsset(confirmation.getAssets(), "fonts/BebasNeue Regular.otf");
            for (int i = 0; i < 3; i++) {
                // Jumps without animation, then idles, so the pager builds the page and its
                // neighbours.
                pager.setCurrentItem(i, false);
                idleFor(100);
                // Every page the pager holds is checked, not only the current one; formats are
                // gathered in a set, so pages seen more than once count once.
                for (int c = 0; c < pager.getChildCount(); c++) {
                    ViewGroup page = (ViewGroup) pager.getChildAt(c);
                    // Each page holds the barcode image first and its text label second.
                    Result result = decode(((BitmapDrawable) ((ImageView) page.getChildAt(0)).getDrawable()).getBitmap());
                    assertEquals(code, result.getText());
                    formats.add(result.getBarcodeFormat());
                    TextView label = (TextView) page.getChildAt(1);
                    assertEquals(code, label.getText().toString());
                    // A Paint with the expected typeface at the label's size measures the code;
                    // equal widths within 0.01 show the label is drawn in that font.
                    Paint inBebas = new Paint();
                    inBebas.setTypeface(bebas);
                    inBebas.setTextSize(label.getTextSize());
                    assertEquals(inBebas.measureText(code), label.getPaint().measureText(code), 0.01);
                }
            }
            // Exactly these three formats, no more and no fewer, must be found across the pages.
            assertEquals(new HashSet<>(list(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.CODE_128)), formats);
        } finally {
            // The booking is confirmed and cannot be cancelled, so its units are handed back with
            // the master key.
            giveBack(transactionId);
        }
    }

    // ------------------------------------------------------------------ rules

    /** The total is the item's price in the chosen currency times the people, and that is what is charged; a currency the item is not sold in shows and charges USD. */
    @Test
    public void theTotalFollowsUnitsAndCurrencyAndIsWhatIsCharged() throws Exception {
        waitForUser();
        named();
        addCard(true);
        FragmentActivity purchase = openPurchase(LHR_PLAZA);
        purchase.findViewById(R.id.fragment_purchase_currency_change_relative).performClick();
        // The choice is committed in the background; here that commit comes late.
        final CountDownLatch late = new CountDownLatch(1);
        // AsyncTask.execute(Runnable) uses the default executor, which runs tasks one at a time,
        // so any task queued behind this one waits until the latch is released.
        AsyncTask.execute(() -> {
            try {
                late.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        pickAndDone(purchase, PurchaseCurrencyDialogFragment.class, R.id.dialog_purchase_currency_list, "GBP");
        // For 300 ms the commit is held back while the dialog has already closed.
        idleFor(300);
        // Releasing the latch lets the held-back commit run; the label must still end up on GBP.
        late.countDown();
        assertTrue(idleUntil(() -> "GBP".equals(text(purchase, R.id.fragment_purchase_cart_change))));
        waitLoaded(purchase);
        // Two adds make three people, so the total is 3 × £40 = £120.
        purchase.findViewById(R.id.fragment_purchase_add).performClick();
        purchase.findViewById(R.id.fragment_purchase_add).performClick();
        assertEquals("Total £120", text(purchase, R.id.fragment_purchase_cart_title));
        buy(purchase);
        // Reads the transaction before cancelling it, so the assertions below check the values as
        // charged.
        JSONObject transaction = row("LBTransaction", confirmationStarted(purchase));
        cloud("cancelTransaction", "transactionId", transaction.getString("objectId"));
        assertEquals(120, transaction.getInt("amount"));
        assertEquals("GBP", transaction.getString("currency"));
        // The booking holds one unit per person: 3.
        assertEquals(3, row("LBBooking", transaction.getJSONObject("booking").getString("objectId")).getInt("units"));

        purchase.findViewById(R.id.fragment_purchase_currency_change_relative).performClick();
        // CAD is not among the item's currencies, so the screen falls back to USD.
        pickAndDone(purchase, PurchaseCurrencyDialogFragment.class, R.id.dialog_purchase_currency_list, "CAD");
        assertTrue(idleUntil(() -> "USD".equals(text(purchase, R.id.fragment_purchase_cart_change))));
        waitLoaded(purchase);
        // Three people at $52 each: 3 × 52 = $156.
        assertEquals("Total $156", text(purchase, R.id.fragment_purchase_cart_title));
    }

    /** Credit pays first: when it covers the total the (declining) card is not charged; otherwise the card pays the rest. */
    @Test
    public void creditPaysFirstAndTheCardOnlyTheRest() throws Exception {
        waitForUser();
        named();
        // A card that billing declines, so any charge that reaches it would fail the purchase.
        ParseObject card = addCard(false);
        cloud("enterCreditCode", "creditCode", "WELCOME10");
        // Two credit codes; in this test the first purchase uses 30 and the second 5, 35 in all.
        cloud("enterCreditCode", "creditCode", "LOUNGE25");
        // Sets the default currency on the server, then waits for the local preference to reflect
        // it before the screen opens.
        new LBCurrency().setDefaultCurrency("GBP");
        assertTrue(idleUntil(() -> "GBP".equals(new Preferences(app()).getDefaultPaymentCurrency())));

        FragmentActivity purchase = openPurchase(FRA_LUXX);
        // One person at this lounge costs £30, and the title shows credit alone.
        assertEquals("Total £30", text(purchase, R.id.fragment_purchase_cart_title));
        assertEquals("Credit", text(purchase, R.id.fragment_purchase_card_title));
        // Succeeds even with a declining card, because credit covers the whole total.
        buy(purchase);
        JSONObject all = row("LBTransaction", confirmationStarted(purchase));
        JSONObject part;
        try {
            assertEquals(30, all.getInt("creditUsed"));
            assertEquals(0, all.getInt("cardAmount"));

            // Approves the card, so a charge on it now succeeds.
            approve(card.getString("stripeCardId"));
            // Pause and resume reload the credit, which is now smaller.
            mPurchase.pause().resume();
            waitLoaded(purchase);
            // Adding a person makes the total £60: the remaining 5 of credit and 55 on the card.
            purchase.findViewById(R.id.fragment_purchase_add).performClick();
            assertTrue(idleUntil(() -> "Credit + Card(4242)".equals(text(purchase, R.id.fragment_purchase_card_title))));
            buy(purchase);
            part = row("LBTransaction", confirmationStarted(purchase));
            // The second transaction is cancelled inside the try block; the first is cancelled in
            // finally, even if the second purchase fails.
            cloud("cancelTransaction", "transactionId", part.getString("objectId"));
        } finally {
            cloud("cancelTransaction", "transactionId", all.getString("objectId"));
        }
        // Checked after both cancellations, on the values read before them.
        assertEquals(5, part.getInt("creditUsed"));
        assertEquals(55, part.getInt("cardAmount"));
        assertEquals("LB_Status_Success", part.getString("status"));
    }

    /** A declined card shows the error and releases the hold; leaving the screen mid-purchase cancels the transaction. */
    @Test
    public void aDeclinedCardOrLeavingTheScreenReleasesTheHold() throws Exception {
        waitForUser();
        named();
        // An unapproved card, so billing declines the charge.
        ParseObject card = addCard(false);
        final FragmentActivity purchase = openPurchase(LHR_PLAZA);
        buy(purchase);
        DialogFragment error = dialog(purchase, GeneralInfoDialogFragment.class);
        // The error text comes from the declined charge.
        assertTrue(texts(error.getDialog().getWindow().getDecorView()).toString().contains("Error: Your card was declined."));
        // After the error the screen's content stays visible.
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.container_content).getVisibility());
        assertNull(shadowOf(purchase).getNextStartedActivity());
        JSONArray bookings = rows("LBBooking", "{\"user\":" + me() + "}");
        // The failed purchase left exactly one booking, and its hold was released.
        assertEquals(1, bookings.length());
        assertEquals("released", bookings.getJSONObject(0).getString("status"));

        // Paid for, but the screen is left before the result arrives: the transaction is cancelled.
        approve(card.getString("stripeCardId"));
        // Dismisses the error so the next Complete purchase click reaches the screen.
        error.dismiss();
        // Leave as soon as the units are held, while the payment is under way (the fragment's
        // booking is read by reflection only to time the leaving).
        Field booking = PurchaseFragment.class.getDeclaredField("lbBooking");
        booking.setAccessible(true);
        Object fragment = purchase.getSupportFragmentManager().findFragmentById(R.id.activity_purchase_fragment);
        // The booking from the declined attempt, kept so the loop can tell when the next attempt
        // has created its own.
        Object declined = booking.get(fragment);
        buy(purchase);
        // Gives the new reservation up to 20 seconds to arrive.
        long end = System.currentTimeMillis() + 20000;
        // Runs main-thread tasks one at a time until the field holds a new booking with a
        // bookingId, so the screen can be left right after the hold and before payment ends; when
        // the looper is idle it sleeps briefly.
        while ((booking.get(fragment) == declined || ((LBBooking) booking.get(fragment)).bookingId == null) && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Tears the screen down while payment is still running.
        mPurchase.pause().stop().destroy();
        final String cancelled = "{\"user\":" + me() + ",\"status\":\"LB_Status_Cancelled\"}";
        // Exactly one transaction of this user ends up cancelled.
        assertTrue(idleUntil(() -> rows("LBTransaction", cancelled).length() == 1));
        // No booking of this user is left in any status other than released.
        assertEquals(0, rows("LBBooking", "{\"user\":" + me() + ",\"status\":{\"$ne\":\"released\"}}").length());
    }

    /** Reserving is refused once the day's units are gone. */
    @Test
    public void reservingIsRefusedWhenSoldOut() throws Exception {
        waitForUser();
        named();
        addCard(true);
        FragmentActivity purchase = openPurchase(FRA_LUXX);
        purchase.findViewById(R.id.fragment_purchase_item_change_relative).performClick();
        // The day pass costs $60 for one person.
        pickAndDone(purchase, PurchaseItemDialogFragment.class, R.id.dialog_purchase_item_list, "Day pass ($60)");
        assertEquals("Total $60", text(purchase, R.id.fragment_purchase_cart_title));

        List<String> holds = new ArrayList<>();
        try {
            // Take what is left of today's day passes.
            Map<String, Object> params = new HashMap<>();
            params.put("BookingLoungeId", "FRA-LUXX-T1");
            // Asks the server for today's availability at the booking lounge and holds every unit
            // of the day-pass inventory that is left.
            for (Object item : (List<?>) ParseCloud.callFunction("availability", params)) {
                Map<?, ?> inventory = (Map<?, ?>) item;
                if ("invFRAluxDy".equals(inventory.get("inventoryId")))
                    holds.add((String) ((Map<?, ?>) cloud("reserveInventory", "inventoryId", "invFRAluxDy", "units", inventory.get("availableUnits"))).get("bookingId"));
            }
            buy(purchase);
            DialogFragment error = dialog(purchase, GeneralInfoDialogFragment.class);
            // The server refuses the reservation, and the error dialog shows its message.
            assertTrue(texts(error.getDialog().getWindow().getDecorView()).toString().contains("Error: Sold out for today."));
            assertNull(shadowOf(purchase).getNextStartedActivity());
            // The purchase added no booking row: the user's bookings are just the holds taken
            // above.
            assertEquals(holds.size(), rows("LBBooking", "{\"user\":" + me() + "}").length());
        } finally {
            // Releases every hold, even when an assertion above fails.
            release(holds);
        }
    }

    /** Confirming the same transaction again gives the same single order. */
    @Test
    public void confirmingTwiceGivesOneOrder() throws Exception {
        waitForUser();
        named();
        // One unit at another lounge, paid with an approved card.
        String transactionId = paidTransaction("invJFKwng3h", 1, addCard(true));
        try {
            // Opening the confirmation confirms the transaction; opening it a second time must
            // show the same texts.
            List<String> first = texts(openConfirmation(transactionId).getWindow().getDecorView());
            List<String> second = texts(openConfirmation(transactionId).getWindow().getDecorView());
            assertTrue(first.contains("Wingtips Lounge"));
            assertEquals(first, second);
            // Only one LBBookingOrder exists for the transaction after both openings.
            assertEquals(1, rows("LBBookingOrder", "{\"transaction\":{\"__type\":\"Pointer\",\"className\":\"LBTransaction\",\"objectId\":\"" + transactionId + "\"}}").length());
        } finally {
            giveBack(transactionId);
        }
    }

    /** A credit code worth a part amount (2.50) is counted in the credit total like a whole one. */
    @Test
    public void aCreditOfAPartAmountIsCounted() throws Exception {
        waitForUser();
        // Unlike the ACL in the failed-lookup test, this code is publicly readable, so the lookup
        // succeeds.
        String code = new JSONObject(master("POST", "classes/LBCreditCode",
                "{\"value\":2.5,\"type\":\"promo\",\"active\":true,\"ACL\":{\"*\":{\"read\":true}}}")).getString("objectId");
        cloud("enterCreditCode", "creditCode", code);
        openPurchase(FRA_LUXX);
        // Float.valueOf(2.5f).equals also handles a null cached value without throwing; 2.5 is
        // exact in binary, so the comparison is exact.
        assertTrue(idleUntil(() -> Float.valueOf(2.5f).equals(new Preferences(app()).getLBCreditAmountChachedValue())));
    }

    /** An order whose data gives no units still names the member on its confirmation. */
    @Test
    public void anOrderWithoutUnitsNamesTheMember() throws Exception {
        waitForUser();
        // Creates an order directly, with no units in its data, and gives the user read access.
        String order = new JSONObject(master("POST", "classes/LBBookingOrder", "{\"data\":{\"fullName\":\"Ada Lovelace\",\"loungeId\":\"LHR-PPL-T2\"},"
                + "\"confirmationId\":\"PTNOUNIT\",\"user\":" + me() + ",\"ACL\":{\"" + ParseUser.getCurrentUser().getObjectId() + "\":{\"read\":true}}}")).getString("objectId");
        try {
            // The confirmation is opened by order id instead of transaction id.
            Intent intent = new Intent(app(), PurchaseConfirmationActivity.class).putExtra("bookingOrderObjectId", order);
            final Activity confirmation = Robolectric.buildActivity(PurchaseConfirmationActivity.class, intent).setup().get();
            // The member's name is shown even though the order has no unit count.
            assertTrue(idleUntil(() -> "Ada Lovelace".equals(text(confirmation, R.id.fragment_purchase_confirmation_user_name))));
        } finally {
            // Deletes the order created with the master key.
            master("DELETE", "classes/LBBookingOrder/" + order, null);
        }
    }

    /** The batch availability gives each bookable lounge its inventory, cheapest first, and leaves out a lounge without a booking id. */
    @Test
    public void batchAvailabilityFillsEachBookableLounge() throws Exception {
        waitForUser();
        // Waits until the local lounge has a bookingLoungeId, which the batch call below needs.
        assertTrue(idleUntil(() -> LoungeModel.read(LHR_PLAZA).bookingLoungeId != null));
        final List<List<LBBookingLounge>> results = new ArrayList<>();
        // Only the list completion is recorded; the other callbacks are left empty.
        new LBBookingEngine(new LBBookingEngineCallListener() {
            public void completion(String title, Exception error) {}
            public void completion(LBBookingOrder bookingOrder, Exception error) {}
            public void completion(LBBookingLounge bookingLounge, Exception error) {}
            public void completion(List<LBBookingLounge> bookingLounges, Exception error) { results.add(bookingLounges); }
            public void completion(Boolean success, Exception error) {}
        }).bookingLoungesWithLounges(new ArrayList<>(list(LoungeModel.read("lgLHRgal01"), LoungeModel.read(LHR_PLAZA))));
        assertTrue(idleUntil(() -> results.size() == 1));
        assertEquals(1, results.get(0).size());
        assertEquals(LHR_PLAZA, results.get(0).get(0).lounge.objectId);
        // The first inventory is the cheapest one that lounge offers.
        assertEquals("invLHRppl3h", results.get(0).get(0).inventories.get(0).objectId);
    }

    /** A lounge sold out for today opens with no item, credit on, a card and Android Pay ready. */
    @Test
    public void aSoldOutLoungeOpensWithoutAnItem() throws Exception {
        waitForUser();
        addCard(false);
        // The wallet is ready, so Android Pay is on offer while the lounge is sold out.
        Wallet.Payments = new ReadyPayments();
        List<String> holds = new ArrayList<>();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("BookingLoungeId", "LHR-NO1-T3");
            // For each availability entry, holds that entry's availableUnits of the lounge's
            // inventory, so nothing is left for today.
            for (Object item : (List<?>) ParseCloud.callFunction("availability", params))
                holds.add((String) ((Map<?, ?>) cloud("reserveInventory", "inventoryId", "invLHRno13h", "units", ((Map<?, ?>) item).get("availableUnits"))).get("bookingId"));
            // startPurchase rather than openPurchase, since waitLoaded would wait for an item
            // title that a sold-out lounge does not get.
            final FragmentActivity purchase = startPurchase("lgLHRno101");
            assertTrue(idleUntil(() -> purchase.findViewById(R.id.container_content).getVisibility() == View.VISIBLE));
            assertEquals("Credit", text(purchase, R.id.fragment_purchase_card_title));
            // No item is chosen, so the item title is empty.
            assertEquals("", text(purchase, R.id.fragment_purchase_item_title));
        } finally {
            release(holds);
        }
    }

    /** A card that Android Pay's token cannot register shows the error, and the screen again. */
    @Test
    public void anAndroidPayCardThatIsNotRegisteredShowsTheError() throws Exception {
        waitForUser();
        named();
        Wallet.Payments = new ReadyPayments();
        FragmentActivity purchase = openPurchase(LHR_PLAZA);
        String tokenJson = token();
        // Registers the token's card first, ahead of the app; the test expects the app's later
        // registration from the same token to end in the Android Pay error.
        cloud("query_payments_registerCreditCard", "cardToken", Token.GSON.fromJson(tokenJson, Token.class).getId(), "label", "Visa");
        FullWallet full = FullWallet.newBuilder().setGoogleTransactionId("gtx-t22")
                .setPaymentMethodToken(new PaymentMethodToken(1, tokenJson)).build();
        // The full wallet is delivered directly, without the masked-wallet step.
        shadowOf(purchase).callOnActivityResult(PurchaseFragment.LOAD_FULL_WALLET_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(WalletConstants.EXTRA_FULL_WALLET, full));
        DialogFragment error = dialog(purchase, GeneralInfoDialogFragment.class);
        assertTrue(texts(error.getDialog().getWindow().getDecorView()).contains(app().getString(R.string.fragment_purchase_android_pay_error_message)));
        // After the error the purchase screen's content is visible again.
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.container_content).getVisibility());
    }

    /** At a density above the baseline the code under the barcode has its dimension's size, and it stays when the screen is made anew. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void theBarcodeTextKeepsItsSizeAndStaysWhenTheScreenIsMadeAnew() throws Exception {
        // Runs with xhdpi qualifiers, so dimensions in dp resolve to more pixels than at the
        // baseline density.
        waitForUser();
        named();
        String transactionId = paidTransaction("invLHRppl3h", 1, addCard(true));
        try {
            // The controller is kept so the screen can be recreated below.
            ActivityController<PurchaseConfirmationActivity> confirmation = Robolectric.buildActivity(PurchaseConfirmationActivity.class,
                    new Intent(app(), PurchaseConfirmationActivity.class).putExtra("transactionId", transactionId)).setup();
            // Held in an array so the lambdas can read the pager after it is replaced.
            final ViewPager[] pager = {(ViewPager) confirmation.get().findViewById(R.id.fragment_purchase_code_carousel)};
            // Waits until the first page has both its image and its label.
            assertTrue(idleUntil(() -> pager[0].getChildCount() > 0 && ((ViewGroup) pager[0].getChildAt(0)).getChildCount() == 2));
            TextView label = (TextView) ((ViewGroup) pager[0].getChildAt(0)).getChildAt(1);
            // getDimension returns pixels at the current density, which is what getTextSize
            // reports.
            assertEquals(app().getResources().getDimension(R.dimen.global_text_purchase_confirmation_large), label.getTextSize(), 0.01);

            confirmation.recreate();
            // After recreate the old views are gone, so the pager is looked up again in the new
            // activity.
            pager[0] = (ViewPager) confirmation.get().findViewById(R.id.fragment_purchase_code_carousel);
            assertTrue(idleUntil(() -> pager[0].getChildCount() > 0 && ((ViewGroup) pager[0].getChildAt(0)).getChildCount() == 2));
            // The label text survives the rebuild.
            assertEquals(label.getText().toString(), ((TextView) ((ViewGroup) pager[0].getChildAt(0)).getChildAt(1)).getText().toString());
        } finally {
            giveBack(transactionId);
        }
    }

    /** A transaction that is no longer paid gives the empty state, not an empty booking. */
    @Test
    public void aCancelledTransactionShowsNoBooking() throws Exception {
        waitForUser();
        named();
        String transactionId = paidTransaction("invLHRppl3h", 1, addCard(true));
        // Cancels the transaction before the confirmation opens.
        cloud("cancelTransaction", "transactionId", transactionId);
        final Activity confirmation = Robolectric.buildActivity(PurchaseConfirmationActivity.class,
                new Intent(app(), PurchaseConfirmationActivity.class).putExtra("transactionId", transactionId)).setup().get();
        // The empty container is shown, and the content stays hidden.
        assertTrue(idleUntil(() -> confirmation.findViewById(R.id.container_empty).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, confirmation.findViewById(R.id.container_content).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Android Pay ready, for the wallet path; keeps the full wallet request it is asked for. */
    private static class ReadyPayments implements Payments {
        FullWalletRequest request;
        int requestCode;

        @Override
        public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client) {
            // Always answers ready, with a status code of 0 and true.
            return new PendingResult<>(new BooleanResult(new Status(0), true));
        }

        @Override
        public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
            // Kept so the tests can check the request and request code the app sent.
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    /**
     * The application Robolectric built for this test.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        // Arrays.asList gives a fixed-size list backed by the array.
        return java.util.Arrays.asList(items);
    }

    /**
     * Waits until lounge data has synced locally and a user is signed in with an objectId, meaning
     * it has been saved on the server.
     */
    private static void waitForUser() throws Exception {
        assertTrue(idleUntil(() -> LoungeModel.read(LHR_PLAZA) != null
                && ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null));
    }

    private static void named() throws Exception {
        ParseUser user = ParseUser.getCurrentUser();
        user.put("firstName", "Ada");
        user.put("lastName", "Lovelace");
        // save() blocks until the server has stored the names.
        user.save();
    }

    /**
     * A Parse pointer to the current user in JSON, used in where queries and request bodies.
     */
    private static String me() {
        return "{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + ParseUser.getCurrentUser().getObjectId() + "\"}";
    }

    /** PurchaseActivity for a lounge, started with the extras LoungeListFragment.showPurchase gives it. */
    private FragmentActivity openPurchase(String loungeObjectId) throws Exception {
        FragmentActivity purchase = startPurchase(loungeObjectId);
        waitLoaded(purchase);
        return purchase;
    }

    /** The lounge's purchase screen, started as the lounge list starts it, before it has loaded. */
    private FragmentActivity startPurchase(String loungeObjectId) {
        // Reads the lounge from the local database; a lounge that has not synced yet would give
        // null here.
        LoungeModel lounge = LoungeModel.read(loungeObjectId);
        Intent intent = new Intent(app(), PurchaseActivity.class).putExtra("loungeId", lounge.getId())
                .putExtra("loungeName", lounge.name).putExtra("loungeDescription", lounge.terminal);
        // setup() runs create through resume, so the screen starts loading at once.
        mPurchase = Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
        return mPurchase.get();
    }

    /** Gives back held units: createTransaction without a card releases the hold. */
    private static void release(List<String> holds) {
        // Each hold is released separately; an exception from one does not stop the others.
        for (String bookingId : holds) {
            try {
                cloud("createTransaction", "bookingId", bookingId, "shouldUseCredit", false);
            } catch (Exception releasedForWantOfACard) {
                // expected: no card, so the hold is released
            }
        }
    }

    /** Inventory, cards and credit are in: the screen is drawn and not busy. */
    private static void waitLoaded(final Activity purchase) throws Exception {
        // All three conditions must hold together: an item title, no progress view, and the
        // content shown.
        assertTrue(idleUntil(() -> text(purchase, R.id.fragment_purchase_item_title).length() > 0
                && purchase.findViewById(R.id.container_progress).getVisibility() == View.GONE
                && purchase.findViewById(R.id.container_content).getVisibility() == View.VISIBLE));
    }

    private Activity openConfirmation(String transactionId) throws Exception {
        Intent intent = new Intent(app(), PurchaseConfirmationActivity.class).putExtra("transactionId", transactionId);
        final Activity confirmation = Robolectric.buildActivity(PurchaseConfirmationActivity.class, intent).setup().get();
        // A non-empty user name shows the order has loaded.
        assertTrue(idleUntil(() -> text(confirmation, R.id.fragment_purchase_confirmation_user_name).length() > 0));
        // A short idle lets the pager create its pages, and layout then gives them sizes.
        idleFor(300);
        layout(confirmation);
        return confirmation;
    }

    /** Complete purchase, past the away-from-the-airport warning. */
    private static void buy(Activity purchase) throws Exception {
        // Requires an alert to appear on the click; otherwise getLatestAlertDialog returns an
        // older dialog or null.
        purchase.findViewById(R.id.fragment_purchase_complete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the confirmation screen the purchase opens; returns its transactionId. */
    private static String confirmationStarted(final Activity purchase) throws Exception {
        assertTrue(idleUntil(() -> shadowOf(purchase).peekNextStartedActivity() != null));
        // getNextStartedActivity consumes the intent, so each call sees the next started activity.
        Intent next = shadowOf(purchase).getNextStartedActivity();
        assertEquals(PurchaseConfirmationActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("transactionId");
    }

    private static String text(Activity a, int id) {
        // The view with this id must be a TextView, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void simulateLocation(double latitude, double longitude) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries the current wall-clock and elapsed-realtime times, so it is a fresh
        // position.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager delivers the fix to its registered listeners and keeps it as
        // the last known position.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idles 100 ms so the screen can act on the new fix.
        idleFor(100);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T dialog(final FragmentActivity a, final Class<T> type) throws Exception {
        // An array slot lets the lambda pass the match out.
        final Object[] found = new Object[1];
        assertTrue(type.getSimpleName(), idleUntil(() -> {
            // Searches the activity's fragments and their child fragments, and the last match
            // wins; null entries fail isInstance, and the child loop skips them.
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f)) found[0] = f;
                if (f != null && f.getChildFragmentManager().getFragments() != null)
                    for (Fragment c : f.getChildFragmentManager().getFragments()) if (type.isInstance(c)) found[0] = c;
            }
            // The match must be added, not just created, so its dialog and views exist.
            return found[0] != null && ((Fragment) found[0]).isAdded();
        }));
        return (T) found[0];
    }

    private static ListView cardList(FragmentActivity a) throws Exception {
        // The card dialog loads its cards asynchronously, so the test waits for the adapter to be
        // set.
        final ListView list = (ListView) dialog(a, PurchaseCardDialogFragment.class).getDialog().findViewById(R.id.fragment_purchase_card_content_list);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        return list;
    }

    private static List<String> listTexts(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Builds each row fresh through getView with no view to reuse, so rows off screen are read
        // too; a missing adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) out.addAll(texts(adapter.getView(i, null, list)));
        return out;
    }

    /** Clicks the list row showing the text, as a tap on it would. */
    private static void clickRow(ListView list, String text) throws Exception {
        ListAdapter adapter = list.getAdapter();
        // Clicks the first row whose texts include the given text; row views come straight from
        // the adapter, as listTexts builds them.
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            if (texts(view).contains(text)) {
                list.performItemClick(view, i, adapter.getItemId(i));
                idleFor(100);
                return;
            }
        }
        // The failure message lists every row's texts to show what was offered.
        fail("no row " + text + " in " + listTexts(list));
    }

    private static void clickDone(DialogFragment dialog) throws Exception {
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
    }

    private static void pickAndDone(Activity a, Class<? extends DialogFragment> type, int listId, String row) throws Exception {
        DialogFragment dialog = dialog((FragmentActivity) a, type);
        final ListView list = (ListView) dialog.getDialog().findViewById(listId);
        // Waits for a non-empty adapter, since the dialog's list fills asynchronously.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        clickRow(list, row);
        clickDone(dialog);
    }

    private static void layout(Activity a) {
        View v = a.getWindow().getDecorView();
        // A fixed 480 × 800 pixel window, measured exactly, so ListView rows are laid out and
        // found the same way on every run.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    /** The shown row of a list on screen that has the text. */
    private static View row(View v, String text) {
        // Hidden subtrees are skipped, so a row in a list that is not visible is never returned.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof ListView) {
            // Inside a ListView only its direct children, the rows on screen, are tested; the
            // search does not go deeper into them.
            for (int i = 0; i < ((ListView) v).getChildCount(); i++)
                if (texts(((ListView) v).getChildAt(i)).contains(text)) return ((ListView) v).getChildAt(i);
        } else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static Result decode(Bitmap bitmap) throws Exception {
        // As on screen: on white (the page's background), with a white margin around it.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), m = 20;
        int[] pixels = new int[(w + 2 * m) * (h + 2 * m)];
        // Starts from opaque white, so transparent pixels read as white paper, as the page shows
        // them.
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (bitmap.getPixel(x, y) >>> 24 != 0) pixels[(y + m) * (w + 2 * m) + x + m] = bitmap.getPixel(x, y);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader spend more effort locating the barcode.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Decodes whichever supported format is found; decode throws if no barcode is found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w + 2 * m, h + 2 * m, pixels))), hints);
    }

    // ------------------------------------------------------------------ server

    private static String http(String method, String url, String body, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // Headers are given as name and value pairs, read two at a time.
        for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        if (body != null) {
            c.setDoOutput(true);
            // The body is sent only when one is given, so GET and DELETE go out without one.
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // Response codes of 400 and above are read from the error stream, so error bodies come
        // back as text instead of an exception.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter reads the whole response as one token; an empty body would make next()
        // throw.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static String master(String method, String path, String body) throws Exception {
        // Every call is made with the master key, so it passes ACLs and can read or change any
        // row.
        return http(method, SERVER + "/parse/" + path, body, "X-Parse-Application-Id", "privetra",
                "X-Parse-Master-Key", "privetra-master", "Content-Type", "application/json");
    }

    private static JSONArray rows(String className, String where) throws Exception {
        // The where JSON is URL-encoded into the query string; only the results array is returned.
        return new JSONObject(master("GET", "classes/" + className + "?where=" + URLEncoder.encode(where, "UTF-8"), null)).getJSONArray("results");
    }

    private static JSONObject row(String className, String objectId) throws Exception {
        // Fetches one row by its object id.
        return new JSONObject(master("GET", "classes/" + className + "/" + objectId, null));
    }

    /** A cloud function called as the current user. */
    private static Object cloud(String name, Object... keysAndValues) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // Arguments alternate key and value; a repeated key keeps its last value, and an odd count
        // throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        // Runs with the current user's session, so the server applies that user's permissions.
        return ParseCloud.callFunction(name, params);
    }

    /** A card token of the stripe stand-in (its JSON). */
    private static String token() throws Exception {
        // Posts form-encoded card fields and returns the token object as JSON; its id and card id
        // are read by callers.
        return http("POST", SERVER + "/stripe/v1/tokens", "card[number]=4242424242424242&card[exp_month]=12&card[exp_year]=2030&card[cvc]=123",
                "Authorization", "Bearer sk_test_privetra");
    }

    /** Marks a card paid in the billing stand-in (tests only). */
    private static void approve(String stripeCardId) throws Exception {
        // Writes an approval row keyed by the card's stripeCardId; addCard and the Android Pay
        // tests call this before paying.
        master("POST", "classes/LBBillingApproval", "{\"stripeCardId\":\"" + stripeCardId + "\"}");
    }

    /** A card of the current user, registered from a stripe token; the billing stand-in declines it unless approved. */
    private static ParseObject addCard(boolean approved) throws Exception {
        // Registers a card for the current user from a fresh token under the label "Visa".
        ParseObject card = (ParseObject) cloud("query_payments_registerCreditCard", "cardToken", new JSONObject(token()).getString("id"),
                "label", "Visa", "userId", ParseUser.getCurrentUser().getObjectId());
        // Only approved cards can be charged successfully; the others are declined.
        if (approved) approve(card.getString("stripeCardId"));
        return card;
    }

    /**
     * A confirmed booking cannot be cancelled, so its units would stay taken for the rest of the
     * (UTC) day; the test hands them back with the master key, so that later runs that day still
     * find the lounge bookable.
     */
    private static void giveBack(String transactionId) throws Exception {
        String bookingId = row("LBTransaction", transactionId).getJSONObject("booking").getString("objectId");
        // Sets the booking's status straight to released with the master key.
        master("PUT", "classes/LBBooking/" + bookingId, "{\"status\":\"released\"}");
    }

    /** Reserves and pays (with an approved card) as the current user; returns the transaction id. */
    private static String paidTransaction(String inventoryId, int units, ParseObject card) throws Exception {
        // Holds the given number of units, then pays for them straight away with the given card,
        // in USD and without credit.
        Object bookingId = ((Map<?, ?>) cloud("reserveInventory", "inventoryId", inventoryId, "units", units)).get("bookingId");
        return (String) ((Map<?, ?>) cloud("createTransaction", "bookingId", bookingId, "paymentCardId", card.getObjectId(),
                "shouldUseCredit", false, "currency", "USD")).get("transactionId");
    }
}
