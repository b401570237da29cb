/*
 * Lists the signed-in user's payment methods and past successful booking orders, and opens a
 * screen for the tapped row. When the activity is created and on each resume, onActivityCreated()
 * shows progress and asks the Wallet API whether Google Pay is ready. That callback runs
 * loadData() for the cards, and its success runs loadBookingOrders(), which merges cards, marker
 * rows and orders into PaymentsItem rows for a PaymentsAdapter. The show methods toggle the root
 * view's four containers and record the choice in mViewState, and each asynchronous callback
 * checks mRootView first, so it does nothing once the view is destroyed.
 */
package com.privetra.playstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.activeandroid.util.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.Wallet;
import com.privetra.playstore.R;
import com.privetra.playstore.LBBooking.LBBookingOrder;
import com.privetra.playstore.LBBooking.LBPaymentCard;
import com.privetra.playstore.LBBooking.LBPaymentCardCallListener;
import com.privetra.playstore.activity.PaymentsAddCardActivity;
import com.privetra.playstore.activity.PaymentsEditCardActivity;
import com.privetra.playstore.activity.PaymentsGooglePayActivity;
import com.privetra.playstore.activity.PurchaseConfirmationActivity;
import com.privetra.playstore.adapter.PaymentsAdapter;
import com.privetra.playstore.androidpay.AndroidPaySettings;
import com.privetra.playstore.dialog.GeneralInfoDialogFragment;
import com.privetra.playstore.task.TaskFragment;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.PaymentsItem;
import com.privetra.playstore.utility.ViewState;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Also serves as the Google API client's connection-failure listener, registered through
 * enableAutoManage in onCreate.
 */
public class PaymentsFragment extends TaskFragment
        implements
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Set in onCreateView and cleared in onDestroyView. Null means there is no view, so every view
     * update and query callback returns early when it finds null.
     */
    private View mRootView;
    /**
     * Fragment-manager tag under which showGeneralInfo adds its dialog.
     */
    private final String DIALOG_GENERAL_INFO = "DIALOG_GENERAL_INFO";
    /**
     * Read from the "startForResult" intent extra. When true, leaving through the home button
     * reports RESULT_OK to the caller before finishing.
     */
    private boolean mStartForResult;
    /**
     * Request code shared by every screen this fragment starts from a list tap.
     */
    private static final int ACCESS_METHODS_REQUEST_CODE = 250;
    private boolean creditCodeClicked = false;

    /**
     * Last container shown. It is null until a show method runs, and it is treated like OFFLINE
     * when onActivityCreated() reapplies the state.
     */
    private ViewState mViewState = null;
    private PaymentsAdapter mPaymentsAdapter = null;
    /**
     * Rebuilt by each successful card query: the saved cards, then a -2 marker if there were none,
     * then the id 0 add-card row. loadBookingOrders() reads it.
     */
    private List<LBPaymentCard> cardsList = null;
    private List<LBBookingOrder> orderList = null;
    /**
     * Built in onCreate with only the Wallet API and used for the isReadyToPay check.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set from the isReadyToPay result; it stays false unless that call succeeds and answers true.
     */
    private boolean mIsGooglePayAvailable = false;

    public PaymentsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps these fields and the client across configuration changes
        // while the view is inflated again, so mRootView is reset and rechecked.
        setRetainInstance(true);
        // Registering the subclasses lets queries on these class names return LBPaymentCard and
        // LBBookingOrder instances, which the typed FindCallback<LBBookingOrder> in
        // loadBookingOrders relies on. Registration has to happen before those queries run.
        ParseObject.registerSubclass(LBPaymentCard.class);
        ParseObject.registerSubclass(LBBookingOrder.class);
        // enableAutoManage ties connecting and disconnecting to the host activity's lifecycle and
        // routes connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Wallet.API, new Wallet.WalletOptions.Builder().build())
                .enableAutoManage(getActivity(), this)
                .build();
        if (savedInstanceState != null) {
            handleSavedInstanceState(savedInstanceState);
        }

        // Extras come from the host activity's intent, not from fragment arguments.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            handleExtras(extras);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_payments, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Delegates to the no-argument overload, which onResume also calls. The whole load
        // therefore runs again on every resume, including the one right after creation.
        onActivityCreated();
    }
    /**
     * Starts the load chain: isReadyToPay, then loadData(), then loadBookingOrders(), then
     * showContent() and renderView(). The view state below is applied before the asynchronous
     * answer arrives.
     */
    private void onActivityCreated() {
        showProgress();
        // Loading continues whatever the outcome. Both a "not ready" answer and a failed call
        // clear the stored Android Pay default.
        Wallet.Payments.isReadyToPay(mGoogleApiClient).setResultCallback(new ResultCallback<BooleanResult>() {
            @Override
            public void onResult(@NonNull BooleanResult booleanResult) {
                if (booleanResult.getStatus().isSuccess()) {
                    if (booleanResult.getValue()) {
                        // Google Pay is ready
                        mIsGooglePayAvailable = true;
                    } else {
                        // Google Pay is not ready
                        AndroidPaySettings.getInstance().setDefault(false);
                        mIsGooglePayAvailable = false;
                    }
                } else {
                    // Error making isReadyToPay call
                    AndroidPaySettings.getInstance().setDefault(false);
                    mIsGooglePayAvailable = false;
                }
                Log.e("isReadyToPay:" + booleanResult.getStatus());

                // Cards load only after the readiness answer, so a slow Wallet call delays the
                // list.
                loadData();
            }
        });
        // Reapplies the recorded state. Because showProgress() has just set PROGRESS whenever a
        // view exists, this normally shows progress again until loadBookingOrders posts
        // showContent().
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

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume, such as returning from the add or edit screen, repeats the readiness check
        // and reloads cards and orders, so the list reflects changes made there.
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
        // Clearing the reference makes late query callbacks and the show methods skip their view
        // work.
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Only the toolbar home item is handled. When started for result, the caller
                // receives RESULT_OK with an empty intent, then the activity closes with the
                // push-right animation.
                if (mStartForResult) {
                    Intent returnIntent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }
                getActivity().finish();
                getActivity().overridePendingTransition(
                        R.anim.push_right_enter,
                        R.anim.push_right_exit);

                break;
            default:

                break;
        }
        // super is called for every item, and its value is returned even after the home case
        // finishes the activity.
        return super.onOptionsItemSelected(item);
    }

    private void handleSavedInstanceState(Bundle savedInstanceState) {
    }

    private void handleExtras(Bundle extras) {
        // A missing key defaults to false, meaning no result is set on close.
        mStartForResult = extras.getBoolean("startForResult", false);
    }


    /**
     * Uses the cache-then-network policy, so done() can run twice, first with cached rows and then
     * with server rows. Each successful run rebuilds cardsList and starts loadBookingOrders()
     * again.
     */
    private void loadData() {
        ParseQuery query;
        query = getQueryCards();

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> objects, ParseException e) {

                // A background result may arrive after onDestroyView; it is then dropped.
                if (mRootView == null) {
                    return;
                }
                // On error the empty state is shown, except for a cache miss, after which the
                // network pass still follows.
                if (e == null) {
                    // load cards
                    cardsList = new ArrayList<LBPaymentCard>();
                    // A null result from getFromParseObject is still added to the list;
                    // loadBookingOrders() skips null entries.
                    for (ParseObject object : objects) {

                        LBPaymentCard card = LBPaymentCard.getFromParseObject(object, new LBPaymentCardCallListener() {
                            @Override
                            public void completion(String resultCode, Exception e) {
                            }
                        });

                        cardsList.add(card);
                    }
                    // With no saved cards, a -2 marker row comes before the add row. For example,
                    // zero cards give [-2, 0], and two cards give [A, B, 0].
                    if (cardsList.size() == 0) {
                        LBPaymentCard addCard = new LBPaymentCard();
                        addCard.setId((long) -2);
                        cardsList.add(addCard);
                    }

                    // The id 0 row is always last among the cards; renderView() treats id 0 as the
                    // add-card action.
                    LBPaymentCard addCard = new LBPaymentCard();
                    addCard.setId((long) 0);
                    cardsList.add(addCard);
                    // Orders load only after cards succeed, because the rows need both lists.
                    loadBookingOrders();
                } else if (e.getCode() != ParseException.CACHE_MISS) {
                    showEmpty();
                }
            }
        });
    }

    /**
     * On success, builds the full row list in this order: the Google Pay row, each card not
     * labeled with CARD_LABEL_ANDROID_PAY, a section label, then each order, or a -3 placeholder
     * when there are none. For example, cards [A, androidPayCard, 0] with no orders give
     * [GOOGLE_PAY, A, 0, LABEL, -3], five rows.
     */
    private void loadBookingOrders() {
        ParseQuery bookingOrderQuery;
        bookingOrderQuery = getBookingOrderQuery();

        // No cache policy is set here, so done() runs once per query, and any error shows the
        // empty state.
        bookingOrderQuery.findInBackground(new FindCallback<LBBookingOrder>() {
            @Override
            public void done(List<LBBookingOrder> bookingList, ParseException e) {

                if (mRootView == null) {
                    return;
                }
                if (e == null){

                    List<PaymentsItem> paymentsItems = new ArrayList<>();
                    {
                        // The Google Pay row is added whatever the readiness answer was.
                        PaymentsItem goolePayItem = new PaymentsItem();
                        goolePayItem.mItemType = PaymentsItem.PaymentsItemType.GOOGLE_PAY;
                        paymentsItems.add(goolePayItem);
                    }

                    for (LBPaymentCard card : cardsList) {
                        PaymentsItem item = new PaymentsItem();
                        item.mCard = card;
                        item.mItemType = PaymentsItem.PaymentsItemType.CARD;
                        // Null entries and cards whose Label contains the Android Pay label are
                        // left out. Unlabeled rows, including the 0 and -2 markers, are kept.
                        if(card != null && (card.Label == null || !card.Label.contains(LBPaymentCard.CARD_LABEL_ANDROID_PAY)))
                            paymentsItems.add(item);
                    }

                    {
                        // Section row that separates payment methods from the booking history.
                        PaymentsItem itemLabel = new PaymentsItem();
                        itemLabel.mItemType = PaymentsItem.PaymentsItemType.LABEL;
                        paymentsItems.add(itemLabel);
                    }

                    for(LBBookingOrder order : bookingList) {

                        PaymentsItem item = new PaymentsItem();
                        item.mBooking = order;
                        item.mItemType = PaymentsItem.PaymentsItemType.BOOKING;
                        paymentsItems.add(item);
                    }
                    // The placeholder reuses the CARD type with a new unsaved card carrying marker
                    // id -3.
                    if (bookingList.size() == 0) {
                        LBPaymentCard noBookingHistory = new LBPaymentCard();
                        noBookingHistory.setId((long) -3);
                        PaymentsItem item = new PaymentsItem();
                        item.mCard = noBookingHistory;
                        item.mItemType = PaymentsItem.PaymentsItemType.CARD;
                        paymentsItems.add(item);
                    }

                    // A new adapter replaces the previous one on each successful load, including
                    // the second, network-backed pass.
                    mPaymentsAdapter = new PaymentsAdapter(getActivity(), paymentsItems);

                    // Posting defers showing the list until this callback has returned, on the
                    // thread the Handler is created on. renderView() then attaches the new
                    // adapter.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showContent();
                            renderView();
                        }
                    });
                } else {
                    showEmpty();
                }
            }
        });
    }

    /**
     * Makes only the content container visible and records CONTENT; it does nothing when there is
     * no view.
     */
    private void showContent() {
        if (mRootView == null) {
            return;
        }
        FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
        FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
        FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.VISIBLE);
        containerProgress.setVisibility(View.GONE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.GONE);
        mViewState = ViewState.CONTENT;
    }

    /**
     * Same pattern as showContent(), with only the progress container visible and PROGRESS
     * recorded.
     */
    private void showProgress() {
        if (mRootView == null) {
            return;
        }
        FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
        FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
        FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.GONE);
        containerProgress.setVisibility(View.VISIBLE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.GONE);
        mViewState = ViewState.PROGRESS;
    }

    /**
     * Same pattern, with only the empty container visible and EMPTY recorded; used for query
     * errors.
     */
    private void showEmpty() {
        if (mRootView == null) {
            return;
        }
        FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
        FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
        FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.GONE);
        containerProgress.setVisibility(View.GONE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.VISIBLE);
        mViewState = ViewState.EMPTY;
    }
    /**
     * Attaches the current adapter and a click listener that dispatches on the tapped row's type.
     * It does nothing until an adapter has been built. LABEL rows match no branch, so tapping them
     * has no effect.
     */
    public void renderView() {
        if (mRootView == null) {
            return;
        }
        ListView listView = (ListView) mRootView.findViewById(R.id.fragment_payments_list_view);
        if (mPaymentsAdapter != null) {
            listView.setAdapter(mPaymentsAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent i;
                    // Rows are read from the adapter's own list by position, so the position
                    // indexes the list the adapter was built with.
                    PaymentsItem item = mPaymentsAdapter.mList.get(position);
                    if (item.mItemType == PaymentsItem.PaymentsItemType.CARD) {

                        // Id 0 marks the add-card row appended in loadData().
                        if (item.mCard.getId() == 0) {
                            boolean isFirstCard=true;
                            Logcat.d("mPaymentsAdapter size: "+mPaymentsAdapter.getCardCount());
                            // isFirstCard stays true only while the user has no saved card. It
                            // reaches the add screen as the "isFirstCard" extra.
                            if (mPaymentsAdapter.getCardCount() > 0){
                                isFirstCard = false;
                            }
                            i = new Intent(getActivity(), PaymentsAddCardActivity.class);
                            Bundle xtras = new Bundle();
                            xtras.putBoolean("startForResult", true);
                            xtras.putBoolean("isFirstCard", isFirstCard);
                            i.putExtras(xtras);
                            startActivityForResult(i, ACCESS_METHODS_REQUEST_CODE);
                            getActivity().overridePendingTransition(
                                    R.anim.push_left_enter,
                                    R.anim.push_left_exit);
                        } else if (item.mCard.getObjectId() != null) {
                            // The -2/-3 "no payment method"/"no booking history" rows have no
                            // card behind them and open nothing.
                            i = new Intent(getActivity(), PaymentsEditCardActivity.class);
                            Bundle xtras = new Bundle();
                            xtras.putBoolean("startForResult", true);
                            xtras.putString("objectId", item.mCard.getObjectId());
                            i.putExtras(xtras);
                            startActivityForResult(i, ACCESS_METHODS_REQUEST_CODE);
                            getActivity().overridePendingTransition(
                                    R.anim.push_left_enter,
                                    R.anim.push_left_exit);
                        }
                    }
                    // Opens the Google Pay screen. An objectId extra is passed only when the row
                    // carries a card with an object id.
                    if (item.mItemType == PaymentsItem.PaymentsItemType.GOOGLE_PAY) {

                        {
                            i = new Intent(getActivity(), PaymentsGooglePayActivity.class);
                            Bundle xtras = new Bundle();
                            xtras.putBoolean("startForResult", true);
                            LBPaymentCard card = item.mCard;
                            if (card != null && card.getObjectId() != null)
                                xtras.putString("objectId", card.getObjectId());
                            i.putExtras(xtras);
                            startActivityForResult(i, ACCESS_METHODS_REQUEST_CODE);
                            getActivity().overridePendingTransition(
                                    R.anim.push_left_enter,
                                    R.anim.push_left_exit);
                        }
                        // Returns so that the booking check below is skipped for this row.
                        return;
                    }
                    // Opens the confirmation screen for the order, identified by its objectId
                    // under "bookingOrderObjectId".
                    if (item.mItemType == PaymentsItem.PaymentsItemType.BOOKING) {

                        LBBookingOrder bookingOrder = item.mBooking;
                        i = new Intent(getActivity(), PurchaseConfirmationActivity.class);
                        Bundle xtras = new Bundle();
                        xtras.putString("bookingOrderObjectId", bookingOrder.getObjectId());
                        i.putExtras(xtras);
                        startActivityForResult(i, ACCESS_METHODS_REQUEST_CODE);
                        getActivity().overridePendingTransition(
                                R.anim.push_left_enter,
                                R.anim.push_left_exit);
                    }
                }
            });
        }
    }

    /**
     * Shows an info dialog targeted at this fragment and added under DIALOG_GENERAL_INFO.
     */
    private void showGeneralInfo(String title, String message) {
        GeneralInfoDialogFragment dialog = GeneralInfoDialogFragment.newInstance(title, message);
        dialog.setTargetFragment(PaymentsFragment.this, 0);
        dialog.show(getFragmentManager(), DIALOG_GENERAL_INFO);
    }

    /**
     * Same card query with the cache-then-network policy.
     */
    public static ParseQuery getQueryCards() {
        return getQueryCards(false);
    }

    /**
     * Builds the current user's card query. It excludes cards labeled "Apple Pay", sorts by
     * Default descending and then newest first, and fetches only the listed fields. Passing true
     * leaves the cache policy unset, so the query does not read the cache.
     */
    public static ParseQuery getQueryCards(boolean isCachePolicyNetworkOnly) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(LBPaymentCard.class.getSimpleName());
        query.whereEqualTo("Owner", ParseUser.getCurrentUser());
        query.whereNotEqualTo("Label", "Apple Pay");
        query.addDescendingOrder("Default");
        query.addDescendingOrder("createdAt"); // newest first
        // Retrieve only the needed fields
        query.selectKeys(Arrays.asList("Default", "Country", "last4", "Type", "ExpYear", "ExpMonth", "Label", "cvc_check", "stripeToken", "stripeCardId"));

        if(!isCachePolicyNetworkOnly)
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        return query;
    }

    /**
     * Returns the current user's booking orders whose transaction succeeded, newest first. Each
     * order's transaction object is fetched along with it.
     */
    private ParseQuery getBookingOrderQuery() {

        // Inner query: transactions of the current user with status "LB_Status_Success".
        ParseQuery<ParseObject> queryTransaction = ParseQuery.getQuery("LBTransaction");
        queryTransaction.whereEqualTo("user",
                ParseUser.getCurrentUser());
        queryTransaction.whereEqualTo("status", "LB_Status_Success");

        ParseQuery<ParseObject> query = ParseQuery.getQuery(LBBookingOrder.class.getSimpleName());
        query.include("transaction");
        // Keeps only orders whose "transaction" pointer matches a row of the inner query.
        query.whereMatchesQuery("transaction", queryTransaction);
        query.addDescendingOrder("createdAt"); // newest first

        return query;
    }

    /**
     * Invoked through enableAutoManage when the client cannot connect; it only logs the error
     * message.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("onConnectionFailed:" + connectionResult.getErrorMessage());

    }


}
