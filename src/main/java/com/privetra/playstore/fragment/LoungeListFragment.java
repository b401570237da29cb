/*
 * Shows the lounges of one airport as a list, filtered by flags passed in the arguments and, on
 * demand, by a set of amenities, and sends taps to a detail screen or a purchase flow. onCreate
 * reads the airport and flags from the arguments; lounge and price lists arrive through the public
 * refill and can later be narrowed by setAmenities. Both push their result into the adapter and
 * switch between the content, progress and empty panels. The fragment is retained across
 * configuration changes, so the lists and the last view state survive and are replayed when the
 * view is rebuilt. Buying goes through onBuyClick, which makes sure the current user has an email,
 * asking through a dialog if needed, before opening the purchase screen.
 */
package com.privetra.playstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.privetra.playstore.R;
import com.privetra.playstore.activity.LoungeDetailActivity;
import com.privetra.playstore.activity.PurchaseActivity;
import com.privetra.playstore.adapter.LoungeListAdapter;
import com.privetra.playstore.database.DatabaseCallManager;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.AmenityModel;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.dialog.GeneralInfoDialogFragment;
import com.privetra.playstore.dialog.SettingsEmailDialogFragment;
import com.privetra.playstore.entity.BuyItem;
import com.privetra.playstore.entity.LoungePrice;
import com.privetra.playstore.listener.LoungeListListener;
import com.privetra.playstore.task.TaskListFragment;
import com.privetra.playstore.utility.ViewState;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/*
 * The Fragment class that shows to the user the list of Lounges for a particular Airport.
 */
public class LoungeListFragment extends TaskListFragment implements AdapterView.OnItemClickListener,
        LoungeListListener, SettingsEmailDialogFragment.SettingsEmailDialogListener {

    /*
     * Fragment related.
     */
    private View mRootView;

    /*
     * Database calls related.
     */
    private DatabaseCallManager mDatabaseCallManager = new DatabaseCallManager();

    /*
     * Lounge related.
     */
    private LoungeListAdapter mAdapter;
    /**
     * Airport read from the "airportId" argument; its id is forwarded to the detail screen and its
     * iata code titles the action bar.
     */
    private AirportModel mAirport;
    /**
     * Full list last passed to refill. Index i here pairs with index i of mLoungePriceList, and
     * setAmenities always filters from this full list, never from an earlier amenity result.
     */
    private List<LoungeModel> mLoungeList;
    /**
     * Prices parallel to mLoungeList; the filter loops run over this list's size and read
     * mLoungeList at the same index, so it must not be longer than the lounge list.
     */
    private List<LoungePrice> mLoungePriceList;
    /**
     * Result of the latest setAmenities pass, kept as a parallel pair with mSortLoungePriceList
     * before the price filters are applied to it.
     */
    private List<LoungeModel> mSortLoungeList;
    private List<LoungePrice> mSortLoungePriceList;

    /*
     * Handle view related.
     */
    private ViewState mViewState = null;

    /*
     * Settings Email related.
     */
    private BuyItem mBuyItem = null;
    /**
     * Fragment manager tag under which the email dialog is shown.
     */
    private final String SETTINGS_EMAIL = "settings_email";

    /*
     * Dialog related.
     */
    private final String DIALOG_GENERAL_INFO = "general_info";

    /*
     * Amenity related.
     */
    private boolean mIsAccessible;
    /**
     * Price filter flags from the arguments. Both refill and setAmenities test mIsAccessible
     * first, so when both flags are true only the accessible filter applies.
     */
    private boolean mIsFree;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Retaining the instance keeps the lounge lists, filters and mViewState across
        // configuration changes, which is what lets renderView and onActivityCreated restore the
        // screen without new data.
        setRetainInstance(true);

        /*
         * Handle savedInstanceState if any.
         */
        if (savedInstanceState != null) {

            /*
             * Handle savedInstanceState.
             */
            handleSavedInstanceState(savedInstanceState);
        }

        /*
         * Retrieve extras from the arguments.
         */
        Bundle extras = getArguments();
        // With no arguments mAirport stays null and both filters stay off.
        if (extras != null) {

            /*
             * Handle extras.
             */
            handleExtras(extras);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_lounge_list, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /*
         * Render View.
         */
        renderView();

        /*
         * Handle showing the view.
         */
        if (mViewState == null || mViewState == ViewState.OFFLINE) {
            // renderView has just set mViewState, so this chain reapplies that state. A null or
            // OFFLINE state falls back to the content panel.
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
        // Dropping the reference keeps the retained fragment from holding a destroyed view tree.
        // The show methods read mRootView, so they cannot run between here and the next
        // onCreateView.
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        // Stops any async tasks still tracked by the manager so none keeps running after the
        // fragment is gone.
        super.onDestroy();

        /*
         * Cancel the asynctasks.
         */
        mDatabaseCallManager.cancelAllTasks();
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
        return super.onOptionsItemSelected(item);
    }

    /*
     * Methods for instantiation.
     */

    private void handleSavedInstanceState(Bundle savedInstanceState) {
        // Perform any action based on what was saved.
    }

    /**
     * Missing keys fall back to -1 for the airport id and false for both flags, so a caller that
     * passes no flags gets the unfiltered list. Runs from onCreate, where getActivity is already
     * set for the title update.
     */
    private void handleExtras(Bundle extras) {
        // Retrieve the Airport.
        mAirport = AirportModel.read(extras.getLong("airportId", -1));

        // Handle the current amenities filter.
        mIsAccessible = extras.getBoolean("isAccessible", false);
        mIsFree = extras.getBoolean("isFree", false);

        // Set action bar title.
        setActionBarTitle();
    }

    /**
     * Prefers the platform action bar. Only when that is null does it cast the host to
     * ActionBarActivity and use the support bar, so the host must be that type in that case. On
     * the support path the title is skipped when the airport or its iata code is null. The title
     * is the iata code, a space, then the lounges string resource.
     */
    private void setActionBarTitle() {
        if (getActivity().getActionBar() == null) {
            if (((ActionBarActivity) getActivity()).getSupportActionBar() != null && mAirport != null && mAirport.iata != null) {
                ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(mAirport.iata + " " + getResources().getString(R.string.ab_title_lounges));
            }
        } else {
            getActivity().getActionBar().setTitle(mAirport.iata + " " + getResources().getString(R.string.ab_title_lounges));
        }
    }

    /*
     * Handle View State.
     */

    private void showContent() {
        // Each show method looks up the four panels again in mRootView, so a live view is needed.
        // Exactly one panel ends visible, and mViewState records which one for onActivityCreated.
        FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
        FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
        FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.VISIBLE);
        containerProgress.setVisibility(View.GONE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.GONE);

        // Save the current state of the view.
        mViewState = ViewState.CONTENT;
    }

    /**
     * Same panel lookup as showContent, leaving only the progress panel visible.
     */
    private void showProgress() {
        FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
        FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
        FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.GONE);
        containerProgress.setVisibility(View.VISIBLE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.GONE);

        // Save the current state of the view.
        mViewState = ViewState.PROGRESS;
    }

    /**
     * Same panel lookup, leaving only the empty panel visible. refill and setAmenities choose this
     * when filtering leaves no lounge.
     */
    private void showEmpty() {
        FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
        FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
        FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.GONE);
        containerProgress.setVisibility(View.GONE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.VISIBLE);

        // Save the current state of the view.
        mViewState = ViewState.EMPTY;
    }

    /**
     * A new adapter is built for each new view, because a retained fragment outlives its ListView.
     * Passing this registers the fragment as the LoungeListListener that receives onBuyClick and
     * onNoItem.
     */
    private void renderView() {

        /*
         * Create the LoungeList adapter.
         */
        mAdapter = new LoungeListAdapter(getActivity(), this);
        getListView().setAdapter(mAdapter);
        getListView().setOnItemClickListener(this);

        // Set the progress visible until the data is set.
        if (mLoungeList != null) {

            /*
             * Display the data if available.
             */
            refill(mLoungeList, mLoungePriceList);

            /*
             * Show the content.
             */
            showContent();
        } else {
            // With no list yet, the progress panel stays up until refill is first called.
            showProgress();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Get the object data.
        Bundle extras = new Bundle();
        // id is the row id the adapter reports for the tapped position, sent to the detail screen
        // as the lounge id.
        extras.putLong("loungeId", id);
        // mAirport must have been read from the arguments by now; its id travels with the lounge
        // id.
        extras.putLong("airportId", mAirport.getId());

        // Start the activity.
        Intent intent = new Intent(getActivity(), LoungeDetailActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
        // Replaces the default transition with the slide animations; it takes effect only when
        // called right after startActivity.
        getActivity().overridePendingTransition(R.anim.push_left_enter, R.anim.push_left_exit);
    }

    /**
     * Stores both lists, then shows either all lounges or one price-filtered subset, picking the
     * empty or content panel by the size of what was shown. mAdapter must already exist, so this
     * has to run after renderView. Example with prices [0, 500, MAX_VALUE]: the accessible filter
     * keeps the first two lounges, the free filter keeps only the first, and with no flag all
     * three are shown.
     */
    public void refill(List<LoungeModel> loungeList, List<LoungePrice> loungePriceList) {

        /*
         * Keep the lists.
         */
        mLoungeList = loungeList;
        mLoungePriceList = loungePriceList;

        // Accessible is checked before free, so it wins when both flags are set.
        if (mIsAccessible) {

            /*
             * Get only the list with fewer items.
             */
            List<LoungeModel> accessibleLoungeList = new ArrayList<LoungeModel>();
            List<LoungePrice> accessibleLoungePriceList = new ArrayList<LoungePrice>();

            /*
             * Loop and keep only the lounges below the maximum price.
             */
            for (int i = 0; i < mLoungePriceList.size(); i++) {

                /*
                 * Get the lounge price.
                 */
                int loungePrice = mLoungePriceList.get(i).price;
                // Integer.MAX_VALUE works as the cutoff here: any price equal to it is dropped and
                // every lower price, zero included, is kept.
                if (loungePrice < Integer.MAX_VALUE) {
                    accessibleLoungeList.add(mLoungeList.get(i));
                    accessibleLoungePriceList.add(mLoungePriceList.get(i));
                }
            }

            /*
             * Refill with the good list.
             */
            mAdapter.refill(getActivity(), accessibleLoungeList, accessibleLoungePriceList);

            // Visibility follows the filtered size, not the size of the full input list.
            if (accessibleLoungeList.size() == 0) {
                showEmpty();
            } else {
                showContent();
            }

        } else if (mIsFree) {

            /*
             * Get only the list with fewer items.
             */
            List<LoungeModel> freeLoungeList = new ArrayList<LoungeModel>();
            List<LoungePrice> freeLoungePriceList = new ArrayList<LoungePrice>();

            /*
             * Loop and keep only the free lounges.
             */
            for (int i = 0; i < mLoungePriceList.size(); i++) {

                /*
                 * Get the lounge price.
                 */
                int loungePrice = mLoungePriceList.get(i).price;
                // Only an exact price of zero passes this filter.
                if (loungePrice == 0) {
                    freeLoungeList.add(mLoungeList.get(i));
                    freeLoungePriceList.add(mLoungePriceList.get(i));
                }
            }

            /*
             * Refill with the good list.
             */
            mAdapter.refill(getActivity(), freeLoungeList, freeLoungePriceList);

            if (freeLoungeList.size() == 0) {
                showEmpty();
            } else {
                showContent();
            }

        } else {

            /*
             * Refill with default list.
             */
            mAdapter.refill(getActivity(), loungeList, loungePriceList);

            // With no filter the caller's lists go straight to the adapter, so loungeList must not
            // be null here.
            if (loungeList.size() == 0) {
                showEmpty();
            } else {
                showContent();
            }
        }
    }

    /*
     * Amenities related.
     */

    public void setAmenities(List<AmenityModel> amenityList) {

        // List of Loungs with filtered amenities.
        mSortLoungeList = new ArrayList<LoungeModel>();
        // Keeps each lounge from mLoungeList that satisfies every selected amenity, then runs the
        // same price filters as refill on the result. mLoungeList must already be set by refill.
        // An empty amenityList skips the inner loop, so every lounge is kept. Example: selected
        // [A, B], a lounge holding A and the paired amenity of B (where B is one of the ids listed
        // below) is kept; one holding only A is dropped.
        mSortLoungePriceList = new ArrayList<LoungePrice>();

        // Loop and get items with selected amenities.
        for (int i = 0; i < mLoungeList.size(); i++) {

            // Starts true and only a failed check turns it off, breaking out early so later
            // amenities are not tested.
            boolean contains = true;
            LoungeModel lounge = mLoungeList.get(i);
            List<AmenityModel> loungeAmenities = lounge.getAmenities();

            for (AmenityModel amenity : amenityList) {

                // Direct membership uses List.contains, so a match depends on AmenityModel
                // equality.
                if (loungeAmenities.contains(amenity)) {
                    continue;
                } else if (amenity.objectId.equals("TF07x6dsQF")) {

                    // For each of the fixed ids tested in this chain, a lounge also satisfies the
                    // selected amenity when it holds the one paired amenity read by its own fixed
                    // id. Without that pair, the lounge is rejected.
                    if (loungeAmenities.contains(AmenityModel.read("ZSvqCOYpKZ"))) {
                        continue;
                    } else {
                        contains = false;
                        break;
                    }

                } else if (amenity.objectId.equals("AE5WX5BN3U")) {

                    if (loungeAmenities.contains(AmenityModel.read("KX0aSk18Jy"))) {
                        continue;
                    } else {
                        contains = false;
                        break;
                    }

                } else if (amenity.objectId.equals("D4N7WiHvTg")) {

                    if (loungeAmenities.contains(AmenityModel.read("arkvCYbnPy"))) {
                        continue;
                    } else {
                        contains = false;
                        break;
                    }

                } else if (amenity.objectId.equals("4nfu6buZ9G")) {

                    if (loungeAmenities.contains(AmenityModel.read("UDFQSIWUeU"))) {
                        continue;
                    } else {
                        contains = false;
                        break;
                    }

                } else if (amenity.objectId.equals("K1KixmipYh")) {

                    if (loungeAmenities.contains(AmenityModel.read("feVsNBaKxv"))) {
                        continue;
                    } else {
                        contains = false;
                        break;
                    }

                } else if (amenity.objectId.equals("WcqyHcLvG0")) {

                    if (loungeAmenities.contains(AmenityModel.read("kMbl3Kzyqx"))) {
                        continue;
                    } else {
                        contains = false;
                        break;
                    }

                } else if (amenity.objectId.equals("4MkYuaKAXM")) {

                    if (loungeAmenities.contains(AmenityModel.read("0ma5UvHtAL"))) {
                        continue;
                    } else {
                        contains = false;
                        break;
                    }

                } else if (amenity.objectId.equals("yKp8FkiwAU")) {

                    if (loungeAmenities.contains(AmenityModel.read("y1kzT7eMGM"))) {
                        continue;
                    } else {
                        contains = false;
                        break;
                    }

                } else if (amenity.objectId.equals("2llqML2W7X")) {

                    if (loungeAmenities.contains(AmenityModel.read("n02utN5izz"))) {
                        continue;
                    } else {
                        contains = false;
                        break;
                    }

                } else if (amenity.objectId.equals("PN3EUd1kGh")) {

                    if (loungeAmenities.contains(AmenityModel.read("LQBZCXvGE9"))) {
                        continue;
                    } else {
                        contains = false;
                        break;
                    }

                } else if (amenity.objectId.equals("WGYWb5bMQx")) {

                    if (loungeAmenities.contains(AmenityModel.read("jf0KijpxCx"))) {
                        continue;
                    } else {
                        contains = false;
                        break;
                    }

                } else {
                    // Any other selected amenity that the lounge lacks rejects it, with no
                    // fallback.
                    contains = false;
                    break;
                }
            }

            // Lounge and price are added at the same time so the two result lists stay
            // index-aligned.
            if (contains) {
                mSortLoungeList.add(mLoungeList.get(i));
                mSortLoungePriceList.add(mLoungePriceList.get(i));
            }
        }

        // From here on, the same accessible-or-free choice as refill, applied to the amenity
        // result instead of the full list.
        if (mIsAccessible) {

            /*
             * Get only the list with fewer items.
             */
            List<LoungeModel> accessibleLoungeList = new ArrayList<LoungeModel>();
            List<LoungePrice> accessibleLoungePriceList = new ArrayList<LoungePrice>();

            /*
             * Loop and keep only the lounges below the maximum price.
             */
            for (int i = 0; i < mSortLoungePriceList.size(); i++) {

                /*
                 * Get the lounge price.
                 */
                int loungePrice = mSortLoungePriceList.get(i).price;
                // Same cutoff as in refill: only a price equal to Integer.MAX_VALUE is dropped.
                if (loungePrice < Integer.MAX_VALUE) {
                    accessibleLoungeList.add(mSortLoungeList.get(i));
                    accessibleLoungePriceList.add(mSortLoungePriceList.get(i));
                }
            }

            /*
             * Refill with the good list.
             */
            mAdapter.refill(getActivity(), accessibleLoungeList, accessibleLoungePriceList);

            if (accessibleLoungeList.size() == 0) {
                showEmpty();
            } else {
                showContent();
            }

        } else if (mIsFree) {

            /*
             * Get only the list with fewer items.
             */
            List<LoungeModel> freeLoungeList = new ArrayList<LoungeModel>();
            List<LoungePrice> freeLoungePriceList = new ArrayList<LoungePrice>();

            /*
             * Loop and keep only the free lounges.
             */
            for (int i = 0; i < mSortLoungePriceList.size(); i++) {

                /*
                 * Get the lounge price.
                 */
                int loungePrice = mSortLoungePriceList.get(i).price;
                // Only an exact price of zero passes this filter.
                if (loungePrice == 0) {
                    freeLoungeList.add(mSortLoungeList.get(i));
                    freeLoungePriceList.add(mSortLoungePriceList.get(i));
                }
            }

            /*
             * Refill with the good list.
             */
            mAdapter.refill(getActivity(), freeLoungeList, freeLoungePriceList);

            if (freeLoungeList.size() == 0) {
                showEmpty();
            } else {
                showContent();
            }

        } else {

            /*
             * Refill with default list.
             */
            mAdapter.refill(getActivity(), mSortLoungeList, mSortLoungePriceList);

            // With no price flag, the amenity result is shown as it is, and the empty panel
            // appears when no lounge has all selected amenities.
            if (mSortLoungeList.size() == 0) {
                showEmpty();
            } else {
                showContent();
            }
        }
    }

    /**
     * mBuyItem is saved because the email dialog answers later through onEmailSetClick, which
     * carries no item. ParseUser.getCurrentUser() is read directly, so a logged-in user must
     * exist. A null or zero-length email opens the dialog; anything else goes straight to the
     * purchase screen.
     */
    @Override
    public void onBuyClick(BuyItem buyItem) {

        // Save the buy item.
        mBuyItem = buyItem;

        // Check whether the logged in user has an Email Address set.
        if (ParseUser.getCurrentUser().getString("email") == null || ParseUser.getCurrentUser().getString("email").length() == 0) {

            // Enter user's Email Address.
            showSettingsEmailDialog();
        } else {
            /*
             * Show the Purchase activity.
             */
            showPurchase(buyItem);
        }
    }

    /**
     * Called back by the adapter through LoungeListListener; it only shows an info dialog with
     * fixed title and message strings.
     */
    @Override
    public void onNoItem() {

        // Show no item notification.
        showGeneralInfo(
                getString(R.string.fragment_lounge_list_no_item_title),
                getString(R.string.fragment_lounge_list_no_item_message)
                );
    }

    /**
     * Sends the lounge id, name and terminal to the purchase screen. The terminal is stored under
     * the "loungeDescription" key, so the purchase screen must read it from there.
     */
    public void showPurchase(BuyItem buyItem) {
        Bundle extras = new Bundle();
        extras.putLong("loungeId", buyItem.loungeId);
        extras.putString("loungeName", buyItem.loungeName);
        extras.putString("loungeDescription", buyItem.terminal);

        // Start the activity.
        Intent intent = new Intent(getActivity(), PurchaseActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_enter, R.anim.push_left_exit);
    }

    /*
     * Settings Email related methods.
     */

    private void showSettingsEmailDialog() {
        // Create the fragment and show it as a dialog.
        SettingsEmailDialogFragment newFragment = SettingsEmailDialogFragment.newInstance();
        // This fragment implements the dialog's listener interface, and the target fragment is the
        // link a dialog has back to the fragment that opened it.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getFragmentManager(), SETTINGS_EMAIL);
    }

    /**
     * Relies on mBuyItem saved by onBuyClick. If it were null, showPurchase would throw when
     * reading loungeId.
     */
    @Override
    public void onEmailSetClick(DialogFragment dialog) {

        /*
         * Show the Purchase activity.
         */
        showPurchase(mBuyItem);
    }

    @Override
    public void onLoginUser(DialogFragment dialog) {

    }

    /*
     * Dialog methods.
     */

    private void showGeneralInfo(String title, String message) {
        // Create an instance of the dialog fragment and show it.
        GeneralInfoDialogFragment dialog = GeneralInfoDialogFragment.newInstance(title, message);
        // Target is set the same way as for the email dialog; the tag lets the fragment manager
        // track the shown dialog.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), DIALOG_GENERAL_INFO);
    }
}
