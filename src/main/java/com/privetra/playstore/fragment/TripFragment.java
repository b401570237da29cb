/*
 * Drives the trip screen: the airports of the current trip in a list, and the priced lounges of
 * the selected airport in a three-page ViewPager. The fragment is retained, so the CurrentTrip,
 * its TripListAdapter, the selected position and the amenity selections live across view rebuilds.
 * onCreate reloads the trip, starts RefreshTask on the pool executor to pull changed reference
 * rows from the server, and fetches adverts. Every change to the trip goes through onTripChanged,
 * which clamps the selection, starts LoadLoungesTask and re-registers geofences. LoadLoungesTask
 * prices the lounges in the background, and showLounges pushes the results into the pages,
 * rebuilding them only when the airport changes. Stored adverts lead to showPromotion, either at
 * once or at the next onResume.
 */
package com.privetra.playstore.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privetra.playstore.PriveTraApplication;
import com.privetra.playstore.R;
import com.privetra.playstore.activity.AirportsActivity;
import com.privetra.playstore.activity.PaymentsActivity;
import com.privetra.playstore.adapter.AirlineListAdapter;
import com.privetra.playstore.adapter.AmenityListAdapter;
import com.privetra.playstore.adapter.LoungePagerAdapter;
import com.privetra.playstore.adapter.TripListAdapter;
import com.privetra.playstore.database.DatabaseCallListener;
import com.privetra.playstore.database.DatabaseCallManager;
import com.privetra.playstore.database.DatabaseCallTask;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AdvertModel;
import com.privetra.playstore.database.model.AirlineModel;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.AmenityModel;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.database.query.AccessItemCreateQuery;
import com.privetra.playstore.database.query.AccessItemUpdateQuery;
import com.privetra.playstore.database.query.AccessRuleCreateQuery;
import com.privetra.playstore.database.query.AccessRuleUpdateQuery;
import com.privetra.playstore.database.query.AdvertCreateQuery;
import com.privetra.playstore.database.query.AirlineCreateQuery;
import com.privetra.playstore.database.query.AirlineUpdateQuery;
import com.privetra.playstore.database.query.AirportCreateQuery;
import com.privetra.playstore.database.query.AirportUpdateQuery;
import com.privetra.playstore.database.query.AllianceCreateQuery;
import com.privetra.playstore.database.query.AllianceTierCreateQuery;
import com.privetra.playstore.database.query.AllianceTierUpdateQuery;
import com.privetra.playstore.database.query.AllianceUpdateQuery;
import com.privetra.playstore.database.query.AmenityUpdateQuery;
import com.privetra.playstore.database.query.LoungeCreateQuery;
import com.privetra.playstore.database.query.LoungeUpdateQuery;
import com.privetra.playstore.database.query.Query;
import com.privetra.playstore.dialog.AccessMethodDialogFragment;
import com.privetra.playstore.dialog.NotificationListDialogFragment;
import com.privetra.playstore.dialog.NotificationsDialogFragment;
import com.privetra.playstore.dialog.ProfileDialogFragment;
import com.privetra.playstore.dialog.PromotionDialogFragment;
import com.privetra.playstore.dialog.SelectTravelClassDialogFragment;
import com.privetra.playstore.dialog.SettingsEmailDialogFragment;
import com.privetra.playstore.entity.CurrentTrip;
import com.privetra.playstore.entity.LoungePrice;
import com.privetra.playstore.geofence.GeofenceRequester;
import com.privetra.playstore.task.TaskFragment;
import com.privetra.playstore.utility.DateConvertor;
import com.privetra.playstore.utility.Geolocation;
import com.privetra.playstore.utility.GeolocationListener;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.Preferences;
import com.google.android.gms.location.Geofence;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The trip screen: the airports of the current trip (TripListAdapter over CurrentTrip) and, below,
 * the lounges of the chosen airport in three LoungeListFragment pages (LoungePagerAdapter). It is
 * the target of the travel class, access method, promotion and email dialogs, and on creation
 * refreshes the reference data from the server.
 */
public class TripFragment extends TaskFragment implements DatabaseCallListener,
        SelectTravelClassDialogFragment.SelectTravelClassDialogListener,
        AccessMethodDialogFragment.AccessMethodDialogListener,
        PromotionDialogFragment.PromotionDialogListener,
        SettingsEmailDialogFragment.SettingsEmailDialogListener, GeolocationListener {

    /**
     * Request code used to recognise the result of AirportsActivity in onActivityResult.
     */
    private static final int ADD_AIRPORT_REQUEST_CODE = 202;
    private static final String DIALOG_ACCESS_METHOD = "access_method";
    private static final String DIALOG_PROMOTION = "promotion";
    private static final String DIALOG_SETTINGS_EMAIL = "settings_email";
    private static final String DIALOG_NOTIFICATIONS = "notifications";
    private static final String DIALOG_NOTIFICATION_LIST = "notification_list";
    private static final String DIALOG_PROFILE = "profile";
    /**
     * Matches the format of Date.toString, and is used both to parse and to write the two check
     * dates kept in Preferences.
     */
    private static final String DATE_PATTERN = "EEE MMM dd HH:mm:ss zzz yyyy";

    /**
     * Server classes of the reference tables, refreshed in this order (pointed-to rows first).
     */
    private static final String[] REFERENCE_CLASSES = {"LBAlliance", "LBAllianceTier", "LBAirline",
            "LBAirport", "LBAmenity", "LBAccessItem", "LBAccessRule", "LBLounge"};

    private View mRootView;
    private ListView mListView;
    private View mUndoButton;
    private ViewPager mViewPager;

    private DatabaseCallManager mDatabaseCallManager = new DatabaseCallManager();

    private CurrentTrip mCurrentTrip;
    private TripListAdapter mAdapter;
    /**
     * Index into the trip's airports; onTripChanged keeps it within the current airport count.
     */
    private int mSelectedPosition = 0;
    private LoungePagerAdapter mLoungePagerAdapter;
    /**
     * Id of the airport whose pages are currently in the pager; -1 means none has been shown yet.
     */
    private long mShownAirportId = -1;
    /**
     * Read lazily by showAmenityDialog; the isSelected flags of its items are the amenity filter
     * state.
     */
    private List<AmenityModel> mAmenityList;
    /**
     * Null until the LBAdvert query succeeds; showPromotion runs only after the store that this
     * query starts, so by then it is set.
     */
    private List<ParseObject> mAdverts;
    /**
     * Set when the stored adverts arrive while the fragment is not resumed; onResume then shows
     * the promotion.
     */
    private boolean mPromotionPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retained, so the adapter, the selection and the amenity filter survive a rotation.
        setRetainInstance(true);

        // The trip comes from the application object, so each instance of this screen works on the
        // same CurrentTrip.
        mCurrentTrip = PriveTraApplication.getCurrentTrip();
        // Reloaded so that a trip edited by an earlier trip screen of this process is read back
        // from what that screen saved.
        mCurrentTrip.loadTrip();
        mAdapter = new TripListAdapter(this, getActivity());
        mCurrentTrip.setAdapter(mAdapter);
        // A fresh screen starts with the first airport of the trip selected.
        mCurrentTrip.setCurrentAirport(mSelectedPosition);

        // The application context is used so the refresh, which can outlast this screen, keeps no
        // reference to the activity.
        new RefreshTask(getActivity().getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        loadAdverts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_trip, container, false);

        mListView = (ListView) mRootView.findViewById(R.id.fragment_trip_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedPosition = position;
                mCurrentTrip.setCurrentAirport(position);
                // Each selection starts a new pricing task for the newly selected airport.
                loadLounges();
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                showAirportActions(position);
                return true;
            }
        });

        mUndoButton = mRootView.findViewById(R.id.fragment_trip_undo);
        mUndoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the last deleteAirport made through showAirportActions; the button
                // appears only after a delete.
                mCurrentTrip.cancelRemove();
                onTripChanged();
            }
        });

        mViewPager = (ViewPager) mRootView.findViewById(R.id.fragment_trip_lounges);
        // All three pages stay alive, so each can take its lists when they are loaded.
        mViewPager.setOffscreenPageLimit(2);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadLounges();

        // The dialog is shown only if Preferences still asks for it and no dialog with this tag
        // exists, so a dialog restored after rotation is not duplicated.
        if (new Preferences(getActivity()).showDialogAccessMethod()
                && getFragmentManager().findFragmentByTag(DIALOG_ACCESS_METHOD) == null) {
            AccessMethodDialogFragment dialog = AccessMethodDialogFragment.newInstance();
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), DIALOG_ACCESS_METHOD);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The trip rows show how far away each airport is, and the promotion's URL whether the
        // user is at one.
        Geolocation.request(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the dialog is shown, so one pending promotion is shown once.
        if (mPromotionPending) {
            mPromotionPending = false;
            showPromotion();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the view gone, LoadLoungesTask and RefreshTask results skip the UI update.
        mRootView = null;
        // A new view gets new pages.
        mLoungePagerAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks are cancelled in onDestroy rather than onDestroyView, because a retained fragment
        // outlives its views.
        mDatabaseCallManager.cancelAllTasks();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_trip, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.fragment_trip_menu_add_airport: {
                Intent intent = new Intent(getActivity(), AirportsActivity.class);
                intent.putExtra("startForResult", true);
                // The chosen airport comes back as the airportId extra and is handled in
                // onActivityResult.
                startActivityForResult(intent, ADD_AIRPORT_REQUEST_CODE);
                return true;
            }
            case R.id.fragment_trip_menu_airline:
                showAirlineDialog();
                return true;
            case R.id.fragment_trip_menu_amenities:
                showAmenityDialog();
                return true;
            case R.id.fragment_trip_menu_notifications:
                NotificationListDialogFragment.newInstance().show(getFragmentManager(), DIALOG_NOTIFICATION_LIST);
                return true;
            case R.id.fragment_trip_menu_profile:
                ProfileDialogFragment.newInstance().show(getFragmentManager(), DIALOG_PROFILE);
                return true;
            case R.id.fragment_trip_menu_email: {
                SettingsEmailDialogFragment dialog = SettingsEmailDialogFragment.newInstance();
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), DIALOG_SETTINGS_EMAIL);
                return true;
            }
            case R.id.fragment_trip_menu_notification_settings:
                NotificationsDialogFragment.newInstance().show(getFragmentManager(), DIALOG_NOTIFICATIONS);
                return true;
            case R.id.fragment_trip_menu_payments:
                startActivity(new Intent(getActivity(), PaymentsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_AIRPORT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The new airport is read from the local database by the id that AirportsActivity
            // returned.
            mCurrentTrip.addAirport(AirportModel.read(data.getLongExtra("airportId", -1)));
            onTripChanged();
            // A trip is valid, and so saved, only once it has an airline.
            if (!mCurrentTrip.validTrip()) {
                showAirlineDialog();
            }
        }
    }

    /*
     * Trip.
     */

    private void showAirportActions(final int position) {
        String[] actions = {getString(R.string.fragment_trip_remove), getString(R.string.fragment_trip_swap)};
        new AlertDialog.Builder(getActivity()).setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The count is read when an action is picked, so it reflects the trip as it is at
                // that moment.
                int count = mCurrentTrip.getAirportCount();
                if (which == 0) {
                    mCurrentTrip.deleteAirport(position);
                    onTripChanged();
                    // The undo button is shown after onTripChanged, because onTripChanged hides
                    // it.
                    mUndoButton.setVisibility(View.VISIBLE);
                } else if (count > 1) {
                    // swapAirports counts from 1; the last airport swaps with the one before it.
                    int other = position + 1 < count ? position + 1 : position - 1;
                    mCurrentTrip.swapAirports(position + 1, other + 1);
                    onTripChanged();
                }
            }
        }).show();
    }

    private void showAirlineDialog() {
        final List<AirlineModel> airlines = AirlineModel.readAll();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fragment_trip_airline_title)
                // The trip is saved only with an airline, so without one a choice must be made.
                .setCancelable(mCurrentTrip.validTrip())
                .setAdapter(new AirlineListAdapter(getActivity(), airlines), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index picked in the dialog maps directly to the list the adapter was
                        // built from.
                        mCurrentTrip.setAirline(airlines.get(which));
                        onTripChanged();
                    }
                }).show();
    }

    /**
     * After any change of the trip: the undo offer ends, the selection stays within the trip and
     * the lounges are priced again.
     */
    private void onTripChanged() {
        mUndoButton.setVisibility(View.GONE);
        // Clamps the selection to the airports that remain. With the selection at 2 and 2 airports
        // left it becomes 1; with none left, max(0, -1) gives 0.
        mSelectedPosition = Math.max(0, Math.min(mSelectedPosition, mCurrentTrip.getAirportCount() - 1));
        mCurrentTrip.setCurrentAirport(mSelectedPosition);
        loadLounges();

        // Each trip airport is watched, so arriving at one brings its lounge notification.
        ArrayList<Geofence> geofences = new ArrayList<Geofence>();
        for (AirportModel airport : mCurrentTrip.getAirports()) {
            if (airport != null) {
                // One geofence per non-null airport, never expiring and firing on entry.
                geofences.add(airport.getAirportGeofence(Geofence.NEVER_EXPIRE, Geofence.GEOFENCE_TRANSITION_ENTER).toGeofence());
            }
        }
        if (!geofences.isEmpty()) {
            new GeofenceRequester(getActivity()).addGeofences(geofences);
        } else {
            // No airport is left to notify about.
            new Preferences(getActivity()).setGeofenceList(new ArrayList<String>());
        }
    }

    @Override
    public void onSelectClassClick(DialogFragment fragment, int travelClassPoints, int position) {
        // Position selects the trip airport and the points give its new travel class; the lounges
        // are then priced again through onTripChanged.
        mCurrentTrip.changeClass(position, travelClassPoints);
        fragment.dismiss();
        onTripChanged();
    }

    /*
     * Lounges.
     */

    private void loadLounges() {
        // The current airport may be null; the task then returns empty lists and showLounges
        // clears the pages.
        new LoadLoungesTask(getActivity(), mCurrentTrip.getCurrentAirport()).execute();
    }

    /**
     * Reads the lounges of the airport and prices each for the trip and the selected access items.
     */
    private class LoadLoungesTask extends AsyncTask<Void, Void, Void> {
        private Context mContext;
        private AirportModel mAirport;
        /**
         * Both lists start empty, so a null airport reaches onPostExecute with no lounges.
         */
        private List<LoungeModel> mLounges = new ArrayList<LoungeModel>();
        private List<LoungePrice> mPrices = new ArrayList<LoungePrice>();

        LoadLoungesTask(Context context, AirportModel airport) {
            mContext = context;
            mAirport = airport;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mAirport != null) {
                // The access results are cached by rule only, while the trip or the selected
                // access items may have changed since they were computed.
                LoungeModel.mapRules.clear();
                mLounges = LoungeModel.readAllWhereAirport(mAirport);
                for (LoungeModel lounge : mLounges) {
                    // One price per lounge, in the same order, so index i of mPrices belongs to
                    // lounge i.
                    mPrices.add(lounge.bruteAccessCost(mContext, mCurrentTrip, mAirport.iata));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The view may have been destroyed while the task ran; the results are then dropped.
            if (mRootView != null) {
                showLounges(mAirport, mLounges, mPrices);
            }
        }
    }

    private void showLounges(AirportModel airport, List<LoungeModel> lounges, List<LoungePrice> prices) {
        FragmentManager fm = getFragmentManager();

        // The pages of the airport already shown are refilled in place: a dialog one of them opened
        // (the email asked for by Buy) keeps its target while the lounges are priced again.
        if (mLoungePagerAdapter == null || airport == null || airport.getId() != mShownAirportId) {
            // FragmentPagerAdapter finds pages by position, so the pages of the previous airport
            // (or of a previous activity) are removed before a new adapter builds its own.
            mViewPager.setAdapter(null);
            mLoungePagerAdapter = null;
            if (fm.getFragments() != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                for (Fragment fragment : fm.getFragments()) {
                    if (fragment instanceof LoungeListFragment) {
                        transaction.remove(fragment);
                    }
                }
                transaction.commitAllowingStateLoss();
                // The removal is run at once, so the new adapter cannot find the old pages when it
                // instantiates its own.
                fm.executePendingTransactions();
            }
            if (airport == null) {
                // With no airport the pager stays empty and mLoungePagerAdapter stays null, so the
                // next airport always gets new pages.
                return;
            }

            mLoungePagerAdapter = new LoungePagerAdapter(fm, getActivity(), airport.getId());
            // The pages are built now rather than at the next layout, so they can take the lists.
            mLoungePagerAdapter.startUpdate(mViewPager);
            for (int i = 0; i < mLoungePagerAdapter.getCount(); i++) {
                mLoungePagerAdapter.instantiateItem(mViewPager, i);
            }
            mLoungePagerAdapter.finishUpdate(mViewPager);
            mViewPager.setAdapter(mLoungePagerAdapter);
            // Recording the id lets the next pricing of this airport refill the pages without
            // rebuilding them.
            mShownAirportId = airport.getId();
        }

        // All three pages get the same lounges and prices, and each page selects from them what it
        // shows.
        refill(mLoungePagerAdapter.getLoungeListAccessibleFragment(), lounges, prices);
        refill(mLoungePagerAdapter.getLoungeListFreeFragment(), lounges, prices);
        refill(mLoungePagerAdapter.getLoungeListAllFragment(), lounges, prices);
        // refill drops the amenity filter, so it is applied again.
        if (!getSelectedAmenities().isEmpty()) {
            // No filter is applied when nothing is selected, so the refilled pages show every
            // lounge.
            mLoungePagerAdapter.setAmenityList(getSelectedAmenities());
        }
    }

    private void refill(LoungeListFragment fragment, List<LoungeModel> lounges, List<LoungePrice> prices) {
        try {
            fragment.refill(lounges, prices);
        } catch (NullPointerException e) {
            // page view not created yet: the page keeps the lists and shows them when it is
        }
    }

    private void showAmenityDialog() {
        if (mAmenityList == null) {
            // Read only once, so later dialogs reuse the same items and keep earlier selections.
            mAmenityList = AmenityModel.readAll();
        }
        final AmenityListAdapter adapter = new AmenityListAdapter(getActivity(), mAmenityList);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only toggles the flag; the filter reaches the pages when Apply is pressed.
                mAmenityList.get(position).isSelected = !mAmenityList.get(position).isSelected;
                adapter.notifyDataSetChanged();
            }
        });
        new AlertDialog.Builder(getActivity())
                .setView(listView)
                .setPositiveButton(R.string.fragment_trip_amenities_apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mLoungePagerAdapter != null) {
                            // Without pages the selection is only kept, and showLounges applies it
                            // once pages exist.
                            mLoungePagerAdapter.setAmenityList(getSelectedAmenities());
                        }
                    }
                }).show();
    }

    private List<AmenityModel> getSelectedAmenities() {
        List<AmenityModel> selected = new ArrayList<AmenityModel>();
        if (mAmenityList != null) {
            for (AmenityModel amenity : mAmenityList) {
                if (amenity.isSelected) {
                    selected.add(amenity);
                }
            }
        }
        return selected;
    }

    @Override
    public void onSelectAccessMethodClick(boolean selected) {
        // The selected flag is not used; any choice in the dialog reprices the lounges.
        loadLounges();
    }

    /*
     * Account.
     */

    @Override
    public void onEmailSetClick(DialogFragment dialog) {
        // Called once the linked account's access items are stored.
        loadLounges();
    }

    @Override
    public void onLoginUser(DialogFragment dialog) {
        // The linked account's access items arrive later, in onEmailSetClick.
    }

    /*
     * Promotion.
     */

    private void loadAdverts() {
        ParseQuery.getQuery("LBAdvert").findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // The rows are kept for showPromotion, and are also stored locally so
                    // AdvertModel.read can find them.
                    mAdverts = objects;
                    mDatabaseCallManager.executeTask(new AdvertCreateQuery(objects), TripFragment.this);
                } else {
                    Logcat.e(e.getMessage());
                }
            }
        });
    }

    /**
     * Shows the first stored, not hidden advert in its campaign window that was not shown before,
     * and marks it viewed.
     */
    private void showPromotion() {
        Preferences preferences = new Preferences(getActivity());
        // Adverts are checked in the order the server returned them.
        for (ParseObject advert : mAdverts) {
            String advertId = advert.getObjectId();
            AdvertModel model = AdvertModel.read(advertId);
            Date now = new Date();
            // Only an advert whose campaign window holds today is shown.
            if (model != null && (model.startDate == null || !now.before(model.startDate))
                    && (model.endDate == null || !now.after(model.endDate))
                    && !preferences.getViewedAdverts().contains(advertId)) {
                // A new set holding the old ids plus this one is written back, rather than the set
                // that was read.
                Set<String> viewed = new HashSet<String>(preferences.getViewedAdverts());
                viewed.add(advertId);
                preferences.setViewedAdverts(viewed);

                AirportModel airport = mCurrentTrip.getCurrentAirport();
                PromotionDialogFragment dialog = PromotionDialogFragment.newInstance(advert,
                        airport != null && airport.objectId != null ? airport.objectId : "");
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), DIALOG_PROMOTION);
                // Stops after the first match, so at most one promotion is shown at a time.
                break;
            }
        }
    }

    @Override
    public void onLearnMoreClick(DialogFragment dialog, String url) {
        dialog.dismiss();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onDatabaseCallRespond(DatabaseCallTask task, Data data) {
        // Every response releases its task; only the advert store leads to further work.
        mDatabaseCallManager.finishTask(task);
        if (task.getQuery() instanceof AdvertCreateQuery) {
            // A dialog cannot be shown while the state is saved, so it waits for onResume.
            if (isResumed()) {
                showPromotion();
            } else {
                mPromotionPending = true;
            }
        }
    }

    @Override
    public void onGeolocationRespond(Geolocation geolocation, Location location) {
        PriveTraApplication.setLocation(location);
        // The new location is stored in the application, and the trip rows are redrawn so their
        // distances update.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGeolocationFail(Geolocation geolocation) {
        Logcat.e("TripFragment.onGeolocationFail()");
    }

    @Override
    public void onDatabaseCallFail(DatabaseCallTask task, Exception e) {
        // A failed task is only released; the screen keeps what it already has.
        mDatabaseCallManager.finishTask(task);
    }

    /*
     * Refresh of the reference data.
     */

    /**
     * Rows created since the new-data date go through the Create queries and rows updated since
     * the updated-data date through the Update queries; both dates then move to the start of this
     * refresh. Runs on the pool executor, so the network does not hold up the database tasks.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Boolean> {
        private Preferences mPreferences;

        RefreshTask(Context context) {
            mPreferences = new Preferences(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Both cut-off dates are read from Preferences in the same format they are saved in.
            Date newSince = DateConvertor.stringToDate(mPreferences.getCheckNewDataDate(), DATE_PATTERN);
            Date updatedSince = DateConvertor.stringToDate(mPreferences.getCheckUpdatedDataDate(), DATE_PATTERN);
            // The time is taken before the queries run, so rows changed during the refresh are
            // newer than the saved date and are picked up by the next refresh.
            String now = DateConvertor.dateToString(new Date(), DATE_PATTERN);
            try {
                for (String className : REFERENCE_CLASSES) {
                    List<ParseObject> created = ParseQuery.getQuery(className)
                            .whereGreaterThan("createdAt", newSince).setLimit(1000).find();
                    List<ParseObject> updated = ParseQuery.getQuery(className)
                            .whereGreaterThan("updatedAt", updatedSince).setLimit(1000).find();
                    Query createQuery = createQuery(className, created);
                    // createQuery returns null only for LBAmenity, which therefore goes through
                    // the update step alone.
                    if (createQuery != null) {
                        createQuery.queryData();
                    }
                    // queryData runs on this background thread, so each class is written before
                    // the next class is fetched.
                    updateQuery(className, updated).queryData();
                }
            } catch (Exception e) {
                Logcat.e("Refresh failed", e);
                // On any failure both dates keep their old values, so the next refresh asks for
                // the same window again.
                return false;
            }
            mPreferences.setCheckNewDataDate(now);
            mPreferences.setCheckUpdatedDataDate(now);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean refreshed) {
            // The lounges are priced again against the refreshed data, but only if a view exists
            // to show them.
            if (refreshed && mRootView != null) {
                loadLounges();
            }
        }
    }

    /**
     * Null for LBAmenity: amenities are only updated, as AmenityModel has no create from Parse.
     */
    private static Query createQuery(String className, List<ParseObject> objects) {
        // Covers every class in REFERENCE_CLASSES except LBAmenity.
        switch (className) {
            case "LBAlliance": return new AllianceCreateQuery(objects);
            case "LBAllianceTier": return new AllianceTierCreateQuery(objects);
            case "LBAirline": return new AirlineCreateQuery(objects);
            case "LBAirport": return new AirportCreateQuery(objects);
            case "LBAccessItem": return new AccessItemCreateQuery(objects);
            case "LBAccessRule": return new AccessRuleCreateQuery(objects);
            case "LBLounge": return new LoungeCreateQuery(objects);
            default: return null;
        }
    }

    private static Query updateQuery(String className, List<ParseObject> objects) {
        switch (className) {
            case "LBAlliance": return new AllianceUpdateQuery(objects);
            case "LBAllianceTier": return new AllianceTierUpdateQuery(objects);
            case "LBAirline": return new AirlineUpdateQuery(objects);
            case "LBAirport": return new AirportUpdateQuery(objects);
            case "LBAmenity": return new AmenityUpdateQuery(objects);
            case "LBAccessItem": return new AccessItemUpdateQuery(objects);
            case "LBAccessRule": return new AccessRuleUpdateQuery(objects);
            // Among REFERENCE_CLASSES, LBLounge is the only class that reaches the default.
            default: return new LoungeUpdateQuery(objects);
        }
    }
}
