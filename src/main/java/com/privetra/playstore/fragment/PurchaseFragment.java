/*
 * Runs the lounge purchase screen. Loading is a chain: the wallet readiness check leads to the
 * lounge's inventory items, then the user's saved cards, then the credit total, and only then is
 * the screen drawn. From there the user can change the guest count, item, currency and payment
 * method through dialogs. A purchase goes through one of two paths. The card path checks the name
 * and the payment method, then runs an LBBooking reserve-and-transact. The wallet path goes from
 * the buy button's masked wallet to a confirmation dialog, then a full wallet whose Stripe token
 * is registered as a card before the same purchase steps run.
 */
package com.privetra.playstore.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.activeandroid.util.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentMethodTokenizationType;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.google.android.gms.wallet.fragment.WalletFragmentMode;
import com.google.android.gms.wallet.fragment.WalletFragmentOptions;
import com.google.android.gms.wallet.fragment.WalletFragmentStyle;
import com.google.gson.JsonSyntaxException;
import com.localytics.android.LocalyticsSession;
import com.privetra.playstore.LBBooking.LBBooking;
import com.privetra.playstore.LBBooking.LBBookingCallListener;
import com.privetra.playstore.LBBooking.LBBookingEngine;
import com.privetra.playstore.LBBooking.LBBookingEngineCallListener;
import com.privetra.playstore.LBBooking.LBBookingLounge;
import com.privetra.playstore.LBBooking.LBBookingOrder;
import com.privetra.playstore.LBBooking.LBCredit;
import com.privetra.playstore.LBBooking.LBCreditCallListener;
import com.privetra.playstore.LBBooking.LBCurrency;
import com.privetra.playstore.LBBooking.LBInventoryItem;
import com.privetra.playstore.LBBooking.LBMember;
import com.privetra.playstore.LBBooking.LBPayment;
import com.privetra.playstore.LBBooking.LBPaymentCard;
import com.privetra.playstore.LBBooking.LBPaymentCardCallListener;
import com.privetra.playstore.PriveTraApplication;
import com.privetra.playstore.R;
import com.privetra.playstore.activity.PaymentsAddCardActivity;
import com.privetra.playstore.activity.PurchaseActivity;
import com.privetra.playstore.activity.PurchaseConfirmationActivity;
import com.privetra.playstore.androidpay.AndroidPaySettings;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.dialog.GeneralInfoDialogFragment;
import com.privetra.playstore.dialog.GeneralInfoOnClickDialogFragment;
import com.privetra.playstore.dialog.PurchaseAndroidPayDialogFragment;
import com.privetra.playstore.dialog.PurchaseCardDialogFragment;
import com.privetra.playstore.dialog.PurchaseCurrencyDialogFragment;
import com.privetra.playstore.dialog.PurchaseItemDialogFragment;
import com.privetra.playstore.dialog.PurchaseNameDialogFragment;
import com.privetra.playstore.entity.Airport;
import com.privetra.playstore.task.TaskFragment;
import com.privetra.playstore.utility.DateConvertor;
import com.privetra.playstore.utility.Geolocation;
import com.privetra.playstore.utility.GeolocationListener;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.ViewState;
import com.privetra.playstore.widget.RobotoButton;
import com.privetra.playstore.widget.RobotoTextView;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.stripe.model.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the target of each purchase dialog it opens, and also receives location and Google API
 * connection callbacks. Rendering and purchasing both read the current card, inventory item, guest
 * count, credit flag and credit amount, and both the dialogs and the asynchronous loads write
 * them.
 */
public class PurchaseFragment extends TaskFragment implements
        PurchaseCardDialogFragment.PurchaseCardDialogListener,
        PurchaseItemDialogFragment.PurchaseItemDialogListener,
        PurchaseNameDialogFragment.PurchaseNameDialogListener,
        PurchaseCurrencyDialogFragment.PurchaseCurrencyDialogListener,
        GeneralInfoOnClickDialogFragment.GeneralInfoOnClickDialogListener,
        GeolocationListener,
        GoogleApiClient.OnConnectionFailedListener,
        PurchaseAndroidPayDialogFragment.PurchaseAndroidPayDialogFragmentListener {

    /**
     * Passed to loadFullWallet in makeFullWalletRequest. The masked-wallet code is handed to the
     * buy button in showAndroidPay, so the host can tell the two wallet results apart by these
     * numbers.
     */
    public static final int LOAD_FULL_WALLET_REQUEST_CODE = 1001;
    public static final int LOAD_MASKED_WALLET_REQUEST_CODE = 1000;

    /**
     * Set in onCreateView and cleared in onDestroyView. The show* methods and renderView do
     * nothing while it is null, and the asynchronous callbacks check it before touching the UI.
     */
    private View mRootView;

    /**
     * Records the container that was shown last. The no-argument onActivityCreated reads it on
     * each resume to restore the screen, and it survives configuration changes because the
     * instance is retained.
     */
    private ViewState mViewState = null;

    /**
     * The user's credit total, which stays 0 until getCreditCount answers. renderView compares it
     * with the item total to decide whether a card is shown as well, and completePurchase uses it
     * to choose which no-card message to show.
     */
    private Float mCreditAmount = 0f;

    private final String DIALOG_GENERAL_INFO = "DIALOG_GENERAL_INFO";
    private final String DIALOG_CARD_CHANGE = "DIALOG_CARD_CHANGE";
    private final String DIALOG_ANDROID_PAY_CONFIRM = "DIALOG_ANDROID_PAY_CONFIRM";
    private final String DIALOG_ITEM_CHANGE = "DIALOG_ITEM_CHANGE";
    private final String DIALOG_CURRENCY_CHANGE = "DIALOG_CURRENCY_CHANGE";
    /**
     * Tag for the name dialog that completePurchase opens when the first or last name is missing.
     */
    private final String SETTINGS_NAME = "SETTINGS_EMAIL";

    /**
     * Created in onCreate on the thread that runs onCreate, and handed to every
     * PurchaseFragmentThread that startItemTimer creates.
     */
    private Handler handler;
    private boolean creditCodeClicked = false;
    /**
     * Read from the "startForResult" extra. When it is true, pressing Home sets RESULT_OK before
     * finishing.
     */
    private boolean mStartForResult;

    /**
     * Comes from the "loungeId" extra. loadData passes it to LoungeModel.read, and showItemChange
     * passes it to the item dialog; it stays null when the extra is absent.
     */
    private Long loungeId = null;
    private LoungeModel lounge = null;
    /**
     * units, payment and useCredit are snapshots that completePurchaseShowProgress takes just
     * before the booking is built. Nothing else writes them.
     */
    private Integer units = null;
    private LBPayment payment = null;
    private Boolean useCredit = null;
    private Airport mAirport = null;
    private String loungeName = null;
    private String loungeDescription = null;
    /**
     * The lounge's inventory from the latest loadData. Its first entry becomes the current item.
     */
    private List<LBInventoryItem> invetories = null;
    /**
     * Rebuilt on each successful card query. It holds the saved non-Android-Pay cards plus one
     * Google Pay entry when wallet payment is ready.
     */
    List<LBPaymentCard> mCards = null;
    /**
     * The booking that is in progress. cancelTransaction cancels it, and showPurchaseConfirmation
     * reads its transactionId.
     */
    private LBBooking lbBooking = null;
    /**
     * Number of extra guests, kept between 0 and 12 by the +/- buttons. The booked quantity is
     * this plus one, for the user.
     */
    private int mGuestCount = 0;

    private PurchaseCurrencyDialogFragment currencyDialogFragment = null;
    private PurchaseCardDialogFragment cardDialogFragment = null;
    private PurchaseItemDialogFragment itemDialogFragment = null;
    private PurchaseAndroidPayDialogFragment androidPayDialogFragment = null;

    private SupportWalletFragment walletFragment;

    private LBPaymentCard mCurrentCard = null;
    private LBInventoryItem mCurrentInventoryItem = null;

    /**
     * Starts true, so credit is offered first until the card dialog returns a different choice.
     */
    private Boolean mUseCredit = true;
    /**
     * Assigned by renderView and passed to the timer thread. That is why getCreditCount renders
     * before it starts the timer.
     */
    private RobotoTextView mTextViewDescription = null;
    private PurchaseFragmentThread purchaseFragmentThread = null;

    private String mCurrentAndroidPayCardID;

    /**
     * The last location reported by Geolocation. initiatePurchase needs it to skip the airport
     * warning.
     */
    private Location mLocation = null;

    // reference to the GoogleApiClient of the PurchaseActivity
    private GoogleApiClient mGoogleClientApi;
    /**
     * Set only by the isReadyToPay callback. It gates the buy button, the Google Pay entry in the
     * card list, the card dialog's option and the confirmation dialog.
     */
    private boolean mIsGooglePayAvailable = false;
    // masked wallet that is passed back in the MaskedWalletResponse
    private MaskedWallet mMaskedWallet;
    private SupportWalletFragment walletChangeFragment;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu must be enabled for Home presses to reach onOptionsItemSelected.
        // Retaining the instance keeps the loaded state, the booking and the view state across
        // configuration changes.
        setHasOptionsMenu(true);
        setRetainInstance(true);

        // Registering these subclasses lets Parse build LBPaymentCard and LBMember objects. The
        // cast on the cloud function's result in addAndroidPayCardWithToken depends on this.
        ParseObject.registerSubclass(LBPaymentCard.class);
        ParseObject.registerSubclass(LBMember.class);

        if (savedInstanceState != null) {
            handleSavedInstanceState(savedInstanceState);
        }

        // Lounge id, name, description and the start-for-result flag come from the hosting
        // activity's intent.
        Bundle extras = getActivity().getIntent().getExtras();

        if(extras != null) {
            handleExtras(extras);
        }

        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_purchase, container, false);

        return mRootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * submit a request to load a full wallet
     * result is returned to onActivityResult() with requestCode=LOAD_FULL_WALLET_REQUEST_CODE
     */
    private void makeFullWalletRequest() {
        // Prices the cart from the current item. The total and the line total are both the cost
        // for mGuestCount, the quantity is mGuestCount + 1, and the unit price is the cost for 0
        // guests. For example, 2 guests gives the quantity "3" and a total of
        // getTotalCostForUnits(2). The Google transaction id of the stored masked wallet links
        // this request to it, so mMaskedWallet and mCurrentInventoryItem must both be set.
        FullWalletRequest fullWalletRequest = FullWalletRequest.newBuilder()
                .setCart(Cart.newBuilder()
                                .setCurrencyCode(mCurrentInventoryItem.getCurrency())
                                .setTotalPrice(mCurrentInventoryItem.getTotalCostForUnits(mGuestCount).toString())
                                .addLineItem(LineItem.newBuilder()
                                                .setCurrencyCode(mCurrentInventoryItem.getCurrency())
                                                .setQuantity( Integer.toString(mGuestCount + 1))
                                                .setDescription(mCurrentInventoryItem.description)
                                                .setTotalPrice(mCurrentInventoryItem.getTotalCostForUnits(mGuestCount).toString())
                                                .setUnitPrice(mCurrentInventoryItem.getTotalCostForUnits(0).toString())
                                                .build()
                                )
                                .build()
                )
                .setGoogleTransactionId(mMaskedWallet.getGoogleTransactionId())
                .build();

        Log.d("requesting full wallet: " + mMaskedWallet.getGoogleTransactionId());

        Wallet.Payments.loadFullWallet(mGoogleClientApi, fullWalletRequest, LOAD_FULL_WALLET_REQUEST_CODE);
    }


    /**
     * Called with the result of the masked wallet request.
     */
    public void onMaskedWalletResponse(Intent data) {
        final MaskedWallet maskedWallet = data.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);
        // Kept for the full wallet request and for refreshing an open confirmation dialog in
        // reinitAndroidPayConfirmation.
        mMaskedWallet = maskedWallet;

        // offer full wallet to user
        showAndroidPayConfirmation();
    }

    /**
     * Called with the result of the full wallet request.
     */
    public void onFullWalletResponse(Intent data) {
        FullWallet fullWallet = data.getParcelableExtra(WalletConstants.EXTRA_FULL_WALLET);
        if (fullWallet != null) {
            // The payment method token is Stripe token JSON. Only its id is sent on, as the card
            // token for registration.
            final String tokenJSON = fullWallet.getPaymentMethodToken().getToken();

            fullWallet.getPaymentMethodToken();
            Log.d("wallet was set");

            try {
                // Token class from the Stripe library, parsed from the payment method token JSON.
                Token token = Token.GSON.fromJson(tokenJSON, Token.class);
                addAndroidPayCardWithToken(token.getId());
            } catch (IllegalStateException | JsonSyntaxException ex) {
                Log.e("Android Pay full wallet response contained invalid data");
                // A malformed token ends the wallet purchase here with a toast; no card is
                // registered and no booking starts.
                Toast.makeText(PriveTraApplication.getContext(), "There was an error making your Android Pay purchase.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e("full wallet was null!");
        }
    }

    /**
     * Shows progress, then asks the "query_payments_registerCreditCard" cloud function to store
     * the wallet token as a card carrying the Android Pay label. On success the returned card
     * becomes the current card and goes through initiatePurchase, so the airport check still
     * applies to wallet purchases.
     */
    private void addAndroidPayCardWithToken(final String tokenId) {

        showProgress();

        final ParseUser cP = ParseUser.getCurrentUser();
        // This literal is sent as userId when there is no current user or the user has no object
        // id.
        String userId = "User Error?";

        if (cP != null && cP.getObjectId() != null) {
            userId = cP.getObjectId();
        }

        final String label = LBPaymentCard.CARD_LABEL_ANDROID_PAY;
        mCurrentAndroidPayCardID = LBPaymentCard.CARD_LABEL_ANDROID_PAY;

        final Map<String, Object> params = new HashMap<>();
        params.put("cardToken", tokenId);
        params.put("label", label);
        params.put("userId", userId);

        ParseCloud.callFunctionInBackground("query_payments_registerCreditCard", params,
                new FunctionCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        // Anything other than a LBPaymentCard result is treated as failure: it is
                        // logged, and the screen shows the Android Pay error and its content again.
                        if (e == null && object != null && object.getClassName().equals("LBPaymentCard")) {
                            // Card was registered in parse properly.
                            Logcat.d("add card success");

                            LBPaymentCard card = (LBPaymentCard) object;
                            mCurrentCard = card;
                            Logcat.d("card id: " + mCurrentCard.getId());
                            // The server id is replaced by the Google Pay marker after it has been
                            // logged. renderView then shows the Google Pay text and keeps the
                            // wallet button instead of the complete button.
                            mCurrentCard.setId(LBPaymentCard.CARD_ID_GOOGLE_PAY);
                            printCurrentCardInfo(mCurrentCard);
                            initiatePurchase();
                        } else {
                            Logcat.e("add card failure");
                            if (e != null) {
                                Logcat.e(e.getMessage(), e);
                            }
                            if (mRootView != null) {
                                showGeneralInfo(getString(R.string.fragment_purchase_error_title), getString(R.string.fragment_purchase_android_pay_error_message));
                                showContent();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Searches the user's cards for the first one whose label contains the given text, marks it as
     * the Google Pay card, makes it current and starts the purchase. If the query fails or nothing
     * matches, nothing further happens.
     */
    private void getAndroidPayCard(final String label) {

        showProgress();

        ParseQuery query = getQueryCards();

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {

                if (mRootView == null) {
                    return;
                }

                if (e == null) {

                    for (ParseObject po : parseObjects) {
                        // The conversion listener is empty; a null result or a card with no label
                        // is simply skipped.
                        final LBPaymentCard card = LBPaymentCard.getFromParseObject(po, new LBPaymentCardCallListener() {
                            @Override
                            public void completion(String name, Exception exception) {

                            }
                        });

                        if (card == null) {
                            continue;
                        }
                        if (card.Label == null) {
                            continue;
                        }

                        if (card.Label.contains(label)) {
                            Log.d("found the Android pay card");
                            card.setId(LBPaymentCard.CARD_ID_GOOGLE_PAY);
                            mCurrentCard = card;
                            initiatePurchase();
                            // Returning stops the loop, so only the first matching card is used in
                            // this pass.
                            return;
                        }
                    }
                }
            }
        });

    }

    /**
     * A value equal to Activity.RESULT_CANCELED is ignored, so a cancelled wallet step leaves the
     * screen as it is. Any other value becomes an error dialog; for example, 1 shows the Android
     * Pay error message followed by " Error: 1".
     */
    public void onWalletResponseFailure(int requestCode) {
        switch (requestCode) {
            case Activity.RESULT_CANCELED:
                break;
            default:
                handleUnrecoverableGoogleWalletError(requestCode);
                break;
        }
    }

    private void handleUnrecoverableGoogleWalletError(int requestCode) {
        String message = getString(R.string.fragment_purchase_android_pay_error_message);
        String errorCodeDesc = " Error: " + requestCode;
        showGeneralInfo(getString(R.string.fragment_purchase_error_title), message + errorCodeDesc);
        // showContent brings back the purchase controls after the error, in case progress was
        // showing.
        showContent();
    }

    /**
     * This overload is not the framework callback: onResume calls it, so the whole load chain runs
     * again on each resume. The host must be a PurchaseActivity, because its GoogleApiClient is
     * borrowed. loadData starts only after the readiness answer, since loadCardsData reads
     * mIsGooglePayAvailable to add the Google Pay entry.
     */
    private void onActivityCreated() {

        showProgress();

        PurchaseActivity parent = (PurchaseActivity) getActivity();
        mGoogleClientApi = parent.getGoogleApiClient();

        Wallet.Payments.isReadyToPay(mGoogleClientApi).setResultCallback(new ResultCallback<BooleanResult>() {
            @Override
            public void onResult(@NonNull BooleanResult booleanResult) {
                if (booleanResult.getStatus().isSuccess()) {
                    if (booleanResult.getValue()) {
                        mIsGooglePayAvailable = true;
                    } else {
                        // When the wallet is not ready, the Android Pay default setting is
                        // cleared. loadCardsData will then not pick Google Pay as the current
                        // card.
                        AndroidPaySettings.getInstance().setDefault(false);
                        mIsGooglePayAvailable = false;
                    }
                } else {
                    AndroidPaySettings.getInstance().setDefault(false);
                    mIsGooglePayAvailable = false;

                }
                Log.e("isReadyToPay:" + booleanResult.getStatus());
                loadData();
            }
        });

        // Restore the previous view state
        if (mViewState == null || mViewState == ViewState.OFFLINE) {
            showContent();
        } else if (mViewState == ViewState.CONTENT) {
            showContent();
        } else if (mViewState == ViewState.PROGRESS) {
            showProgress();
        } else if (mViewState == ViewState.EMPTY) {
            showEmpty();
        }


    }

    /**
     * Creates a new buy-button wallet fragment on each call and puts it into
     * R.id.dynamic_wallet_button_fragment in place of the previous one. walletFragment always
     * points at the newest fragment, which showAndroidPay initializes next.
     * commitAllowingStateLoss lets the replace run even after the host has saved its state.
     */
    private void instantiateWalletFragment() {
        WalletFragmentStyle walletFragmentStyle
                = new WalletFragmentStyle()
                .setBuyButtonText(5)
                .setBuyButtonAppearance(5)
                .setBuyButtonWidth(WalletFragmentStyle.Dimension.MATCH_PARENT)
                .setBuyButtonHeight((int) getActivity().getResources().getDimension(R.dimen.fragment_purchase_android_pay_button_height));

        WalletFragmentOptions walletFragmentOptions
                = WalletFragmentOptions.newBuilder()
                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                .setFragmentStyle(walletFragmentStyle)
                .setTheme(WalletConstants.THEME_LIGHT)
                .setMode(WalletFragmentMode.BUY_BUTTON)
                .build();

        walletFragment = SupportWalletFragment.newInstance(walletFragmentOptions);
        FragmentActivity parent = getActivity();
        if (parent != null) {
            FragmentManager fragmentManager = parent.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.dynamic_wallet_button_fragment, walletFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A location is requested on each start. The answer arrives in onGeolocationRespond or
        // onGeolocationFail.
        Geolocation.request(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Running the load chain here means the inventory, cards and credit are read again after
        // returning from screens such as the add-card activity.
        onActivityCreated();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Once mRootView is null, the async callbacks skip UI work. Clearing ping tells the timer
        // thread to stop.
        mRootView = null;

        if (purchaseFragmentThread != null) {
            purchaseFragmentThread.ping = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen cancels a booking still in progress.
        cancelTransaction();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);

        setUserVisibleHint(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity with a slide-right animation, and first reports RESULT_OK
        // when it was started for a result. The case breaks into the super call, whose value is
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mStartForResult) {
                    Intent returnIntent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void handleSavedInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Each value is read only when its key is present, so a missing extra leaves the field null.
     * "startForResult" defaults to false.
     */
    private void handleExtras(Bundle extras) {

        mStartForResult = extras.getBoolean("startForResult", false);

        if (extras.containsKey("loungeId"))
            loungeId = extras.getLong("loungeId");

        if (extras.containsKey("loungeName"))
            loungeName = extras.getString("loungeName");

        if (extras.containsKey("loungeDescription"))
            loungeDescription = extras.getString("loungeDescription");
    }

    /**
     * First step of the load chain: it re-reads the lounge model and requests its inventory. Only
     * the single-lounge completion is handled. The first inventory item replaces the current item
     * whenever the list is non-empty, so any earlier choice is lost. The card load follows even
     * when the lounge result is null, and the previous item is then kept.
     */
    protected void loadData() {
        showProgress();

        LBBookingEngineCallListener listener = new LBBookingEngineCallListener() {
            @Override
            public void completion(String identifier, Exception exception) {

            }

            @Override
            public void completion(LBBookingLounge bookingLounge, Exception exception) {
                if (bookingLounge != null) {
                    invetories = bookingLounge.inventories;

                    if (invetories != null && invetories.size() > 0) {
                        mCurrentInventoryItem = invetories.get(0);
                    }
                }

                loadCardsData();
            }

            @Override
            public void completion(List<LBBookingLounge> bookingLounge, Exception exception) {

            }

            @Override
            public void completion(Boolean result, Exception exception) {

            }

            @Override
            public void completion(LBBookingOrder bookingOrder, Exception exception) {

            }
        };

        LBBookingEngine lbBookingEngine = new LBBookingEngine(listener);
        lounge = LoungeModel.read(loungeId);
        lbBookingEngine.inventoryForLounge(lounge);
    }

    /**
     * Updates a confirmation dialog that is already open so it shows the current wallet, item,
     * guest count and lounge texts. Nothing happens when no such dialog exists or no item is
     * loaded.
     */
    private void reinitAndroidPayConfirmation() {
        PurchaseAndroidPayDialogFragment androidPayConfirmFrag = (PurchaseAndroidPayDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_ANDROID_PAY_CONFIRM);
        if (androidPayConfirmFrag != null) {
            if (mCurrentInventoryItem != null) {
                androidPayConfirmFrag
                        .setmMaskedWallet(mMaskedWallet)
                        .setCurrentInventoryItem(mCurrentInventoryItem)
                        .setGuestCount(mGuestCount)
                        .setLoungeName(loungeName)
                        .setLoungeDescription(loungeDescription)
                        .renderView();
            }
        }
    }

    /**
     * Last step of the load chain. Once the credit total is known, or its lookup fails, the whole
     * screen is drawn.
     */
    private void getCreditCount() {
        // The callback may not run on the UI thread. The UI steps are posted through a Handler
        // bound to the calling thread's looper, so they run as a later message on that thread.
        LBCredit lbCredit = new LBCredit(new LBCreditCallListener() {
            @Override
            public void LBCreditCompletation(final Float value) {
                mCreditAmount = value;

                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        // The order matters. renderView sets mTextViewDescription before
                        // startItemTimer hands it to the thread. showAndroidPay prices the button
                        // with the item that is now loaded, and showContent replaces the progress
                        // view before any open confirmation dialog is refreshed.
                        renderView();
                        showAndroidPay();
                        startItemTimer();
                        showContent();
                        reinitAndroidPayConfirmation();
                    }
                });
            }

            @Override
            public void LBCreditCompletation(Float value, ParseException parseException) {
                // A failed lookup draws the screen with the credit already known, as without credit.
                LBCreditCompletation(mCreditAmount);
            }

            @Override
            public void LBCreditCompletation(ArrayList<LBCredit> result) {

            }

            @Override
            public void LBCreditCompletation(LBCredit credit, Exception exception) {

            }

            @Override
            public void LBCreditCompletation(String identifier, Exception exception) {

            }
        });

        lbCredit.totalCreditAmountWithType(null);
    }

    /**
     * Only one timer thread is referenced at a time. The old one is told to stop through its ping
     * flag before a new one starts with the handler and the current description view.
     */
    private void startItemTimer() {

        // stop previous thread
        if (purchaseFragmentThread != null) {
            purchaseFragmentThread.ping = false;
        }

        purchaseFragmentThread = new PurchaseFragmentThread(this, handler, mTextViewDescription);
        purchaseFragmentThread.start();
    }

    private void showContent() {

        if (mRootView != null) {
            // The five containers are shown one at a time. Each show* method makes one visible,
            // hides the other four and records the state.
            FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
            FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
            FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
            FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

            // Transaction progress is shown while a purchase is being completed.
            FrameLayout containerTransactionProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress_transaction);


            containerContent.setVisibility(View.VISIBLE);
            containerProgress.setVisibility(View.GONE);
            containerOffline.setVisibility(View.GONE);
            containerEmpty.setVisibility(View.GONE);
            containerTransactionProgress.setVisibility(View.GONE);

            mViewState = ViewState.CONTENT;
        }
    }

    private void showProgress() {
        if (mRootView != null) {


            // An open Android Pay confirmation dialog is also switched to its progress display, so
            // reloads show in the dialog as well.
            showAndroidPayWalletChangeProgress();

            FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
            FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
            FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
            FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);
            FrameLayout containerTransactionProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress_transaction);



            containerContent.setVisibility(View.GONE);
            containerProgress.setVisibility(View.VISIBLE);
            containerOffline.setVisibility(View.GONE);
            containerEmpty.setVisibility(View.GONE);
            containerTransactionProgress.setVisibility(View.GONE);

            mViewState = ViewState.PROGRESS;
        }
    }

    private void showEmpty() {

        if (mRootView != null) {
            FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
            FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
            FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
            FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);
            FrameLayout containerTransactionProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress_transaction);



            containerContent.setVisibility(View.GONE);
            containerProgress.setVisibility(View.GONE);
            containerOffline.setVisibility(View.GONE);
            containerEmpty.setVisibility(View.VISIBLE);
            containerTransactionProgress.setVisibility(View.GONE);

            mViewState = ViewState.EMPTY;
        }
    }

    private void showTransactionProgress() {

        if (mRootView != null) {
            FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
            FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
            FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
            FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);
            FrameLayout containerTransactionProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress_transaction);

            containerContent.setVisibility(View.GONE);
            containerProgress.setVisibility(View.GONE);
            containerOffline.setVisibility(View.GONE);
            containerEmpty.setVisibility(View.GONE);
            containerTransactionProgress.setVisibility(View.VISIBLE);

            mViewState = ViewState.EMPTY;
        }
    }

    private void showAndroidPayWalletChangeProgress() {

        PurchaseAndroidPayDialogFragment androidPayConfirmFrag = (PurchaseAndroidPayDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_ANDROID_PAY_CONFIRM);
        if (androidPayConfirmFrag != null) {
            androidPayConfirmFrag.showWalletChangeProgress();
        }
    }

    /**
     * Binds every click listener and text again on each call. It runs at the end of loading and
     * after any change to guests, item or card, and does nothing without a view.
     */
    public void renderView() {

        if (mRootView != null) {
            RobotoTextView loungeTitle = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_lounge_title);
            RobotoTextView loungeDescription = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_lounge_description);
            RobotoTextView guestTitle = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_person_title);
            RobotoTextView currencyTitle = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_cart_title);
            RobotoTextView itemTitle = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_item_title);
            RobotoTextView cardTitle = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_card_title);
            RobotoTextView cartTitle = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_cart_change);
            RobotoButton buttonAdd = (RobotoButton) mRootView.findViewById(R.id.fragment_purchase_add);
            RobotoButton buttonSub = (RobotoButton) mRootView.findViewById(R.id.fragment_purchase_sub);
            RelativeLayout currencyChange = (RelativeLayout) mRootView.findViewById(R.id.fragment_purchase_currency_change_relative);
            RelativeLayout itemChange = (RelativeLayout) mRootView.findViewById(R.id.fragment_purchase_item_change_relative);
            RelativeLayout cardChange = (RelativeLayout) mRootView.findViewById(R.id.fragment_purchase_card_change_relative);
            RobotoTextView progressLoungeTitle = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_progress_lounge_title);
            RobotoTextView progressLoungeDescription = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_progress_lounge_description);
            RobotoTextView progressGuestTitle = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_progress_person_title);
            RobotoButton cancelButton = (RobotoButton) mRootView.findViewById(R.id.fragment_purchase_progress_cancel);
            mTextViewDescription = (RobotoTextView) mRootView.findViewById(R.id.fragment_purchase_complete_description);
            RobotoButton complete = (RobotoButton) mRootView.findViewById(R.id.fragment_purchase_complete);


            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelTransaction();
                }
            });

            currencyChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCurrencyChange();
                }
            });

            itemChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showItemChange();
                }
            });

            cardChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCardChange();
                }
            });

            buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count is clamped to 0..12, so pressing + at 12 leaves 12. showAndroidPay
                    // runs before renderView so the buy button's estimated total matches the new
                    // count.
                    mGuestCount++;
                    if (mGuestCount > 12) {
                        mGuestCount = 12;
                    }
                    showAndroidPay();
                    renderView();
                }
            });

            buttonSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mGuestCount--;
                    if (mGuestCount < 0) {
                        mGuestCount = 0;
                    }
                    showAndroidPay();
                    renderView();
                }
            });

            // Builds the guest label: 0 gives "You", 1 gives "You + 1 guest", and 3 gives "You + 3
            // guests".
            StringBuilder guestCountString = new StringBuilder();
            guestCountString.append("You");
            if (mGuestCount == 1) {
                guestCountString.append(" + 1 guest");
            } else if (mGuestCount > 1) {
                guestCountString.append(" + " + mGuestCount + " guests");
            }

            guestTitle.setText(guestCountString.toString());
            progressGuestTitle.setText(guestCountString.toString());

            if (mCurrentInventoryItem != null) {
                currencyTitle.setText(getString(R.string.fragment_purchase_total) + " " + mCurrentInventoryItem.formattedCostForUnits(mGuestCount));
            }

            if (mCurrentInventoryItem != null) {
                itemTitle.setText(mCurrentInventoryItem.description);

            }

            if (mCurrentInventoryItem != null) {
                cartTitle.setText(mCurrentInventoryItem.getCurrency());
            }

            // With credit on, the card is added only when credit is below the total. For example,
            // with card last4 1234 and a total of 35, credit 20 gives "Credit + Card(1234)", while
            // credit 50 gives just "Credit". With credit off the label is the card alone; with no
            // card it falls back to "No payment method".
            StringBuilder cardString = new StringBuilder();
            if (mUseCredit) {
                cardString.append("Credit");

                if (mCurrentCard != null && mCurrentInventoryItem != null && mCreditAmount < mCurrentInventoryItem.getTotalCostForUnits(mGuestCount)) {

                    if (mCurrentCard.getId() != LBPaymentCard.CARD_ID_GOOGLE_PAY) {
                        cardString.append(" + Card(");
                        cardString.append(mCurrentCard.last4);
                        cardString.append(")");
                    } else {
                        cardString.append(" + " + this.getContext().getResources().getString(R.string.fragment_payments_google_pay));
                    }


                }
            } else {
                if (mCurrentCard != null) {
                    if (mCurrentCard.getId() != LBPaymentCard.CARD_ID_GOOGLE_PAY) {
                        cardString.append("Card(");
                        cardString.append(mCurrentCard.last4);
                        cardString.append(")");
                    } else {
                        cardString.append(this.getContext().getResources().getString(R.string.fragment_payments_google_pay));
                    }
                }

            }

            if (cardString.toString().equals("")) {
                cardString.append("No payment method");
            }

            cardTitle.setText(cardString.toString());

            // These layouts are looked up through the activity, not mRootView. The wallet button
            // replaces the complete button only when the wallet is ready and the current card is
            // the Google Pay marker.
            RelativeLayout completeButtonLayout = (RelativeLayout) getActivity().findViewById(R.id.fragment_purchase_complete_button_layout);
            RelativeLayout androidPayLayout = (RelativeLayout) getActivity().findViewById(R.id.fragment_android_pay_button_layout);
            if (mIsGooglePayAvailable && mCurrentCard != null && mCurrentCard.getId() == LBPaymentCard.CARD_ID_GOOGLE_PAY) {
                completeButtonLayout.setVisibility(View.GONE);
                androidPayLayout.setVisibility(View.VISIBLE);
            } else {
                completeButtonLayout.setVisibility(View.VISIBLE);
                androidPayLayout.setVisibility(View.GONE);
            }

            loungeTitle.setText(loungeName);
            progressLoungeTitle.setText(loungeName);
            loungeDescription.setText(this.loungeDescription);
            progressLoungeDescription.setText(this.loungeDescription);

            complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initiatePurchase();
                }
            });



        }
    }

    /**
     * Goes straight to completePurchase only when a location is known, the lounge has an airport
     * and that location is near the airport. A missing location, lounge or airport leads to the
     * warning dialog, whose confirm button continues the same way.
     */
    private void initiatePurchase() {
        if (mLocation != null && lounge != null && lounge.getAirport() != null && lounge.getAirport().isNearAirport(mLocation)) {
            // The airport exists and the user's location is within the airport.
            completePurchase();
        } else {
            openExpirationWarningDialog();
        }

    }

    /**
     * Rebuilds the Android Pay button with the current total and currency. Without an inventory
     * item there is no total, and no button is built.
     */
    public void showAndroidPay() {

        // Builds a new buy button on each call, then gives it a masked wallet request priced for
        // the current guest count. The request uses Stripe gateway tokenization and asks for no
        // shipping address. With the wallet unavailable or no item loaded, the previous button is
        // left untouched.
        if (mIsGooglePayAvailable && mCurrentInventoryItem != null) {

            /**
             * Instantiates the buy "Android Pay" button
             */
            instantiateWalletFragment();
            final MaskedWalletRequest maskedWalletRequest = MaskedWalletRequest
                    .newBuilder()
                    .setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters.newBuilder()
                            .setPaymentMethodTokenizationType(PaymentMethodTokenizationType.PAYMENT_GATEWAY)
                            .addParameter("gateway", "stripe")
                            .addParameter("stripe:publishableKey", "YOUR_STRIPE_PUBLISHABLE_KEY")
                            .addParameter("stripe:version", "1.15.1")
                            .build())
                    .setShippingAddressRequired(false)
                    .setEstimatedTotalPrice(mCurrentInventoryItem.getTotalCostForUnits(mGuestCount).toString())
                    .setCurrencyCode(mCurrentInventoryItem.getCurrency())
                    .build();

            final WalletFragmentInitParams startParams = WalletFragmentInitParams.newBuilder()
                    .setMaskedWalletRequest(maskedWalletRequest)
                    .setMaskedWalletRequestCode(LOAD_MASKED_WALLET_REQUEST_CODE)
                    .build();
            // The button starts the masked wallet flow under LOAD_MASKED_WALLET_REQUEST_CODE; the
            // result returns as a masked wallet for onMaskedWalletResponse.
            walletFragment.initialize(startParams);
        }

    }

    /**
     * Confirming goes on to completePurchase despite the warning; cancelling only dismisses the
     * dialog.
     */
    private void openExpirationWarningDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage(R.string.fragment_purchase_warning_message);
        alertDialogBuilder.setPositiveButton(R.string.fragment_purchase_warning_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        completePurchase();
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.fragment_purchase_warning_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Cancels the current booking if there is one and returns to the content view. The progress
     * cancel button and onDestroy both call it.
     */
    private void cancelTransaction() {
        if (lbBooking != null) {
            lbBooking.cancelTransactionWithCompletion();
        }
        showContent();
    }

    /**
     * Needs a loaded item so the dialog can start from its currency. The target fragment routes
     * the choice to onPurchaseCurrencyDoneClick.
     */
    public void showCurrencyChange() {
        if (mCurrentInventoryItem != null) {
            currencyDialogFragment = new PurchaseCurrencyDialogFragment();
            currencyDialogFragment = currencyDialogFragment.newInstance(mCurrentInventoryItem.getCurrency());
            currencyDialogFragment.setTargetFragment(PurchaseFragment.this, 0);
            currencyDialogFragment.show(getFragmentManager(), DIALOG_CURRENCY_CHANGE);
        }

    }

    public void showItemChange() {
        if (mCurrentInventoryItem != null) {
            itemDialogFragment = new PurchaseItemDialogFragment();
            itemDialogFragment = itemDialogFragment.newInstance(mCurrentInventoryItem, loungeId);
            itemDialogFragment.setTargetFragment(PurchaseFragment.this, 0);
            itemDialogFragment.show(getFragmentManager(), DIALOG_ITEM_CHANGE);
        }
    }

    /**
     * Needs the wallet to be ready. A new dialog is created only when none exists or the previous
     * one is not visible, so repeated masked wallet results do not stack dialogs. Its confirmation
     * arrives in onConfirmAndroidPayPurchase.
     */
    public void showAndroidPayConfirmation() {
        if (mIsGooglePayAvailable) {

            if (androidPayDialogFragment == null || !androidPayDialogFragment.isVisible()) {
                androidPayDialogFragment = PurchaseAndroidPayDialogFragment.newInstance(mMaskedWallet, mCurrentInventoryItem, mGuestCount, loungeName, loungeDescription, this);
                androidPayDialogFragment.setTargetFragment(PurchaseFragment.this, 0);
                androidPayDialogFragment.show(getFragmentManager(), DIALOG_ANDROID_PAY_CONFIRM);
            }
        }
    }


    @Override
    public void onPurchaseItemDoneClick(DialogFragment dialog, LBInventoryItem item) {

        // A null item keeps the current one, but the button and the screen are still rebuilt.
        if (item != null) {
            mCurrentInventoryItem = item;
        }
        showAndroidPay();
        renderView();
    }

    /**
     * Passes the credit flag, wallet readiness and current card to the dialog; the choice returns
     * in onPurchaseCardDoneClick.
     */
    public void showCardChange() {

        cardDialogFragment = new PurchaseCardDialogFragment();
        cardDialogFragment = cardDialogFragment.newInstance(mUseCredit, mIsGooglePayAvailable, mCurrentCard);
        cardDialogFragment.setTargetFragment(PurchaseFragment.this, 0);
        cardDialogFragment.show(getFragmentManager(), DIALOG_CARD_CHANGE);

    }

    @Override
    public void onPurchaseCardDoneClick(DialogFragment dialog, LBPaymentCard card, Boolean useCredit) {

        // The card is stored as given, even null, and renderView then shows the credit-only or
        // no-method label.
        mCurrentCard = card;

        mUseCredit = useCredit;

        showAndroidPay();
        renderView();
    }

    /**
     * Requires a current Parse user. A missing or empty first or last name opens the name dialog,
     * whose positive click calls this method again. With no card, the purchase does not go ahead
     * whether or not credit exists; each case shows its own click-through dialog that leads to
     * adding a card. Otherwise the booking starts.
     */
    public void completePurchase() {
        String fName = ParseUser.getCurrentUser().getString("firstName");
        String lName = ParseUser.getCurrentUser().getString("lastName");

        if ((fName == null ||
                fName != null &&
                        fName.length() == 0)
                ||
                (lName == null ||
                        lName != null &&
                                lName.length() == 0)) {
            showSettingsNameDialog();
        } else {
            if (mCurrentCard == null && mCreditAmount <= 0) {
                showCreditErrorInfo(getString(R.string.fragment_purchase_complete_no_credit_no_card_title), getString(R.string.fragment_purchase_complete_no_credit_no_card_body));

            } else if (mCurrentCard == null && mCreditAmount > 0) {
                showCreditErrorInfo(getString(R.string.fragment_purchase_complete_credit_added_no_card_title), getString(R.string.fragment_purchase_complete_credit_added_no_card_body));
            } else {
                completePurchaseShowProgress();
            }
        }
    }

    private void printCurrentCardInfo(LBPaymentCard card) {
        Logcat.d("card object id: " + card.getObjectId());
        Logcat.d("card object label: " + card.Label);
    }

    /**
     * Shows the transaction progress and snapshots the payment inputs. It then runs the booking
     * for mGuestCount + 1 units, so 2 guests books 3. The engine's listener ignores every
     * completion; the result comes only through the booking listener. Without an item or a lounge
     * no booking is made.
     */
    private void completePurchaseShowProgress() {

        showTransactionProgress();

        LBBookingEngineCallListener onExecutionComplete = new LBBookingEngineCallListener() {
            @Override
            public void completion(String identifier, Exception exception) {

            }

            @Override
            public void completion(LBBookingLounge bookingLounge, Exception exception) {

            }

            @Override
            public void completion(List<LBBookingLounge> bookingLounge, Exception exception) {

            }

            @Override
            public void completion(Boolean result, Exception exception) {

            }

            @Override
            public void completion(LBBookingOrder bookingOrder, Exception exception) {

            }
        };

        LBBookingEngine lbBookingEngine = new LBBookingEngine(onExecutionComplete);

        payment = new LBPayment();
        payment.card = mCurrentCard;
        useCredit = mUseCredit;
        units = mGuestCount + 1;

        if (mCurrentInventoryItem != null && lounge != null && units != null && payment != null && useCredit != null) {

            printCurrentCardInfo(mCurrentCard);

            LBBookingCallListener lbBookingCallListener = new LBBookingCallListener() {
                @Override
                public void completion(String identifier, Exception exception) {

                }

                @Override
                public void completion(Boolean success, Exception exception) {
                    // Success depends only on the exception being null; the Boolean argument is
                    // not read.
                    if (exception == null) {
                        showPurchaseConfirmation();
                    } else {

                        // Without a view, the error is dropped and no dialog is shown.
                        if (mRootView != null) {

                            String message = getString(R.string.fragment_purchase_error_message);
                            String errorCodeDesc = " Error: " + exception.getMessage();
                            showGeneralInfo(getString(R.string.fragment_purchase_error_title), message + errorCodeDesc);
                            showContent();
                        }
                    }
                }
            };

            lbBooking = new LBBooking(payment, useCredit, lbBookingEngine, lbBookingCallListener);
            lbBooking.inventoryItem = mCurrentInventoryItem;
            lbBooking.lounge = lounge;
            lbBooking.units = units;
            lbBooking.reserveAndTransactWithCompletion();

        }
    }

    /**
     * The confirmation screen gets the booking's transactionId. This activity is not finished
     * here.
     */
    private void showPurchaseConfirmation() {
        Intent intent = new Intent(getActivity(), PurchaseConfirmationActivity.class);
        Bundle extras = new Bundle();
        extras.putString("transactionId", lbBooking.transactionId);
        intent.putExtras(extras);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_enter, R.anim.push_left_exit);
    }

    /**
     * The query uses cache-then-network, so this callback can run twice, with cached rows and then
     * network rows. Each successful run rebuilds mCards. mCurrentCard is set only while it is
     * null, so a card that is already chosen survives both runs and later reloads.
     */
    private void loadCardsData() {

        ParseQuery<ParseObject> query = getQueryCards();

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (mRootView == null) {
                    return;
                }

                if (e == null) {
                    mCards = new ArrayList<LBPaymentCard>();

                    LBPaymentCardCallListener listener = new LBPaymentCardCallListener() {
                        @Override
                        public void completion(String identifier, Exception exception) {
                        }
                    };

                    for (ParseObject po : parseObjects) {
                        // Each row becomes a payment card through an empty listener; the label
                        // check below reads it directly.
                        LBPaymentCard card = LBPaymentCard.getFromParseObject(po, listener);

                        if (card.Label != null && card.Label.contains(LBPaymentCard.CARD_LABEL_ANDROID_PAY)) {
                            // Android Pay cards are represented by the Google Pay entry added below,
                            // so they are not chosen either
                            continue;
                        } else {
                            mCards.add(card);
                        }

                        // Choose default card.
                        // If Google Pay is not the default, use a standard card if it is the default.
                        if (card.defaultBoolean && !AndroidPaySettings.getInstance().isDefault() && mCurrentCard == null) {
                            mCurrentCard = card;
                        }
                    }


                    // The Google Pay entry is a plain card with only the marker id, added after
                    // the saved cards. It becomes current when it is the saved default.
                    if (mIsGooglePayAvailable) {

                        LBPaymentCard googlePayCard = new LBPaymentCard();
                        googlePayCard.setId(LBPaymentCard.CARD_ID_GOOGLE_PAY);
                        mCards.add(googlePayCard);

                        // set default card.
                        if (AndroidPaySettings.getInstance().isDefault() && mCurrentCard == null) {
                            mCurrentCard = googlePayCard;
                        }


                        // When the Google Pay entry is the only one, it becomes current and is
                        // saved as the default. For example, a user with no saved cards and a
                        // ready wallet gets mCards = [Google Pay].
                        if (mCards.size() == 1 && mCurrentCard == null) {
                            mCurrentCard = googlePayCard;
                            AndroidPaySettings.getInstance().setDefault(true);
                        }

                    }

                    // Runs on a successful query, and on a failed one but for a cache miss, after
                    // which the network pass still follows; the screen is then drawn without cards.
                    getCreditCount();


                } else if (e.getCode() != ParseException.CACHE_MISS) {
                    // Any other failure also moves on, so the screen is drawn with no cards
                    // loaded.
                    getCreditCount();
                }
            }
        });
    }

    /**
     * Selects the current user's cards except those labelled "Apple Pay", default cards first and
     * then newest first, and fetches only the listed fields.
     */
    private ParseQuery<ParseObject> getQueryCards() {
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("LBPaymentCard");
        query.whereEqualTo("Owner", ParseUser.getCurrentUser());
        query.whereNotEqualTo("Label", "Apple Pay");
        query.addDescendingOrder("Default");
        query.addDescendingOrder("createdAt");
        query.selectKeys(Arrays.asList(
                "Default",
                "Country",
                "last4",
                "Type",
                "ExpYear",
                "ExpMonth",
                "Label",
                "cvc_check"
                , "stripeToken"
                , "stripeCardId"
        ));
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);

        return query;
    }

    /**
     * The info dialog and the click-through dialog share one tag.
     */
    private void showGeneralInfo(String title, String message) {
        GeneralInfoDialogFragment dialogFragment = GeneralInfoDialogFragment.newInstance(title, message);
        dialogFragment.setTargetFragment(PurchaseFragment.this, 0);
        dialogFragment.show(getFragmentManager(), DIALOG_GENERAL_INFO);
    }

    /**
     * This dialog's click reaches onGeneralInfoClick, which opens the add-card screen.
     */
    private void showCreditErrorInfo(String title, String message) {
        GeneralInfoOnClickDialogFragment dialogFragment = GeneralInfoOnClickDialogFragment.newInstance(title, message);
        dialogFragment.setTargetFragment(PurchaseFragment.this, 0);
        dialogFragment.show(getFragmentManager(), DIALOG_GENERAL_INFO);
    }

    private void showSettingsNameDialog() {
        // The isAdded check skips the dialog when the fragment is no longer attached to its
        // activity.
        if (isAdded()) {
            DialogFragment newFragmentEmail = PurchaseNameDialogFragment.newInstance();
            newFragmentEmail.setTargetFragment(PurchaseFragment.this, 0);
            newFragmentEmail.show(getFragmentManager(), SETTINGS_NAME);
        }
    }

    @Override
    public void onPurchaseNameDialogPositiveClick(DialogFragment dialog) {
        completePurchase();
    }

    @Override
    public void onPurchaseNameDialogNegativeClick(DialogFragment dialog) {
    }

    @Override
    public void onPurchaseCurrencyDoneClick(DialogFragment dialog, LBCurrency currency) {
        // The chosen currency is not read here. The reload chain runs instead and makes the first
        // inventory item current again.
        loadData();
    }

    /**
     * Reloads the card dialog's data if one has been opened; otherwise does nothing.
     */
    public void reloadCards() {

        if (cardDialogFragment != null) {
            cardDialogFragment.loadData();
        }
    }

    /**
     * Opens the add-card screen as a first card. It is started through the activity, so the result
     * arrives at PurchaseActivity with ADD_PAYMENT_REQUEST_CODE, and the resume that follows
     * reloads the cards.
     */
    @Override
    public void onGeneralInfoClick() {

        Bundle extras = new Bundle();
        extras.putBoolean("startForResult", true);

        Intent intent = new Intent(getActivity(), PaymentsAddCardActivity.class);
        extras.putBoolean("isFirstCard", true);
        intent.putExtras(extras);
        getActivity().startActivityForResult(intent, PurchaseActivity.ADD_PAYMENT_REQUEST_CODE);
    }

    @Override
    public void onGeolocationRespond(Geolocation geolocation, Location location) {
        Logcat.e("PurchaseFragment.onGeolocationRespond(): " + location.getProvider()
                + " / " + location.getLatitude()
                + " / " + location.getLongitude()
                + " / " + new Date(location.getTime()).toString());


        // Passes the fix to the Localytics analytics session.
        LocalyticsSession localyticsSession = new LocalyticsSession(getActivity());  // Context used to access device resources
        localyticsSession.setLocation(location);                    // Update the last known location manually

        // We save the location into the backend
        ParseObject object = new ParseObject("LBLocationRecord");
        object.put("location", new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
        object.put("horizontalAccuracy", location.getAccuracy());
        object.put("altitude", location.getAltitude());
        object.put("speed", location.getSpeed());
        object.put("dateTime", DateConvertor.dateToString(new Date(location.getTime()), "EEE MMM dd HH:mm:ss zzz yyyy"));
        if (ParseUser.getCurrentUser() != null) {
            object.put("user", ParseUser.getCurrentUser());
        }

        if (ParseInstallation.getCurrentInstallation() != null) {
            object.put("installation", ParseInstallation.getCurrentInstallation());
        }

        object.saveInBackground();

        try {
            // Also stores the fix on the application object. If the activity is already gone, only
            // this step is skipped and logged.
            PriveTraApplication application = (PriveTraApplication) getActivity().getApplication();
            application.setLocation(location);
        } catch (NullPointerException e) {
            // this can happen if the parent activity is destroyed
            Logcat.e("Couldn't save the location due to the parent activity being destroyed");
        }


        // Set last and on each report; the airport check in initiatePurchase reads it.
        mLocation = location;
    }

    @Override
    public void onGeolocationFail(Geolocation geolocation) {
        // A failed lookup leaves mLocation as it was, so a first failure means the airport warning
        // will show.
        Logcat.e("PurchaseFragment.onGeolocationFail()");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A connection failure is only logged; wallet readiness comes from the isReadyToPay
        // result.
        Logcat.e("GoogleApi connection failure.");
    }

    /**
     * The user confirmed in the Android Pay dialog, which starts the full wallet request built
     * from the stored masked wallet.
     */
    @Override
    public void onConfirmAndroidPayPurchase() {
        makeFullWalletRequest();
    }
}
