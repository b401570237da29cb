/*
 * Shows one lounge, read in onCreate from the row ids in the activity's intent, and keeps it
 * current through several asynchronous loads. onActivityCreated draws what is known locally, then
 * starts the photo query and the review chain. In that chain, Parse LBReview rows are merged into
 * local storage, ReviewCreateQuery stores new ones, its reply starts ReviewReadWhereLoungeQuery,
 * missing authors are fetched, and showReviews builds the rows. Every callback that touches views
 * first checks mRootView, which onDestroyView clears. The rate and share dialogs report back
 * through the listener methods, and a finished rating runs the review chain again.
 */
package com.privetra.playstore.fragment;

import android.database.DataSetObserver;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetra.playstore.PriveTraApplication;
import com.privetra.playstore.R;
import com.privetra.playstore.adapter.AccessRuleListAdapter;
import com.privetra.playstore.adapter.AmenityListAdapter;
import com.privetra.playstore.adapter.PhotoSwipePagerAdapter;
import com.privetra.playstore.adapter.ReviewListAdapter;
import com.privetra.playstore.database.DatabaseCallListener;
import com.privetra.playstore.database.DatabaseCallManager;
import com.privetra.playstore.database.DatabaseCallTask;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.ReviewReadData;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.database.model.ReviewModel;
import com.privetra.playstore.database.model.UserModel;
import com.privetra.playstore.database.query.ReviewCreateQuery;
import com.privetra.playstore.database.query.ReviewReadWhereLoungeQuery;
import com.privetra.playstore.dialog.LoungeRateDialogFragment;
import com.privetra.playstore.dialog.OpeningTimeDialogFragment;
import com.privetra.playstore.dialog.ShareDialogFragment;
import com.privetra.playstore.entity.CurrentTrip;
import com.privetra.playstore.entity.LoungePrice;
import com.privetra.playstore.task.TaskFragment;
import com.privetra.playstore.utility.Geolocation;
import com.privetra.playstore.utility.GeolocationListener;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.Preferences;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
 * The Fragment class that shows one lounge: info and the user's price, today's opening hours,
 * photos, entry options, amenities and reviews, with check in, share and rate. The rows of the
 * entry option, amenity and review adapters are added to LinearLayouts inside one ScrollView.
 */
public class LoungeDetailFragment extends TaskFragment implements DatabaseCallListener, GeolocationListener,
        LoungeRateDialogFragment.LoungeRateDialogListener, ShareDialogFragment.ShareDialogListener {

    /**
     * Fragment tags for the three dialogs shown through getFragmentManager.
     */
    private final String OPENING_TIME = "opening_time";
    private final String LOUNGE_RATE = "lounge_rate";
    private final String SHARE = "share";

    /**
     * Null between onDestroyView and the next onCreateView; asynchronous callbacks test it before
     * using any view.
     */
    private View mRootView;
    /**
     * Because the instance is retained, onDestroy, and with it the cancel below, runs only when
     * the fragment is finally destroyed, not on a configuration change.
     */
    private DatabaseCallManager mDatabaseCallManager = new DatabaseCallManager();

    private LoungeModel mLounge;
    /**
     * May be null; renderView then passes a null IATA code to the price calculation.
     */
    private AirportModel mAirport;
    /**
     * The list shown by the review adapter; its deletions remove rows from this same list.
     */
    private List<ReviewModel> mReviewList = new ArrayList<ReviewModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the rate and share dialogs keep reaching this instance as their target.
        setRetainInstance(true);

        // Extras as the lounge list sends them: both are row ids.
        Bundle extras = getActivity().getIntent().getExtras();
        // A missing extra reads as -1. The id must name a stored lounge, since renderView and both
        // loaders read its fields directly.
        mLounge = LoungeModel.read(extras.getLong("loungeId", -1));
        mAirport = AirportModel.read(extras.getLong("airportId", -1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_lounge_detail, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // renderView runs first; the two loads follow and touch views only from their callbacks,
        // which check mRootView. After a rotation the retained instance passes through here again
        // and reloads both.
        renderView();
        loadPhotos();
        loadReviews();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A check-in needs the location, which the share dialog reads from the application.
        Geolocation.request(getActivity(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Callbacks arriving after this point do nothing.
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDatabaseCallManager.cancelAllTasks();
    }

    private void renderView() {
        getActivity().setTitle(mLounge.name);

        ((TextView) mRootView.findViewById(R.id.fragment_lounge_detail_name)).setText(mLounge.name);
        ((TextView) mRootView.findViewById(R.id.fragment_lounge_detail_terminal)).setText(mLounge.terminal);
        ((TextView) mRootView.findViewById(R.id.fragment_lounge_detail_directions)).setText(mLounge.terminalDirections);

        // The user's price, worked out as for the lounge list.
        CurrentTrip currentTrip = PriveTraApplication.getCurrentTrip();
        LoungePrice loungePrice = mLounge.bruteAccessCost(getActivity(), currentTrip, mAirport != null ? mAirport.iata : null);
        TextView price = (TextView) mRootView.findViewById(R.id.fragment_lounge_detail_price);
        // Checked in this order: 0 shows the free label, 1 the questionable label and
        // Integer.MAX_VALUE the no-access label. Any other value, for example 45 with a null
        // currency, shows "45 USD".
        if (loungePrice.price == 0) {
            price.setText(R.string.fragment_lounges_select_free);
        } else if (loungePrice.price == 1) {
            price.setText(R.string.fragment_lounge_detail_price_questionable);
        } else if (loungePrice.price == Integer.MAX_VALUE) {
            price.setText(R.string.fragment_lounge_detail_price_no_access);
        } else {
            price.setText(loungePrice.price + " " + (loungePrice.currency != null ? loungePrice.currency : "USD"));
        }

        // Today's hours; a tap shows the whole week.
        TextView hours = (TextView) mRootView.findViewById(R.id.fragment_lounge_detail_hours);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and that number goes
        // straight to timeStringForDay.
        hours.setText(getString(R.string.fragment_lounge_detail_hours_today,
                mLounge.timeStringForDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))));
        hours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the lounge row id is passed to the dialog.
                OpeningTimeDialogFragment.newInstance(mLounge.getId()).show(getFragmentManager(), OPENING_TIME);
            }
        });

        // Entry options for the user's selected access items and trip, cheapest first.
        AccessRuleListAdapter accessRuleAdapter = new AccessRuleListAdapter(getActivity(), mLounge.orderedEntryOptions(getActivity(), currentTrip));
        fill((LinearLayout) mRootView.findViewById(R.id.fragment_lounge_detail_entry_options), accessRuleAdapter);
        // The empty label shows only when no entry option applies to this user and trip.
        mRootView.findViewById(R.id.fragment_lounge_detail_entry_options_empty)
                .setVisibility(accessRuleAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        fill((LinearLayout) mRootView.findViewById(R.id.fragment_lounge_detail_amenities),
                new AmenityListAdapter(getActivity(), mLounge.getAmenities()));

        TextView checkIn = (TextView) mRootView.findViewById(R.id.fragment_lounge_detail_check_in);
        // The stored check-in lounge is compared with this lounge's Parse objectId, and a null
        // preference compares unequal. Only the checked-in text is set here; otherwise the
        // layout's own text stays.
        if (mLounge.objectId.equals(new Preferences(getActivity()).getCheckInLounge())) {
            checkIn.setText(R.string.fragment_lounge_detail_checked_in);
        }
        checkIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share dialog saves the check-in with the current location.
                if (PriveTraApplication.getLocation() == null) {
                    Toast.makeText(getActivity(), R.string.fragment_lounge_detail_no_location, Toast.LENGTH_LONG).show();
                } else {
                    showShare(true);
                }
            }
        });
        mRootView.findViewById(R.id.fragment_lounge_detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(false);
            }
        });
        mRootView.findViewById(R.id.fragment_lounge_detail_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRate();
            }
        });
    }

    /**
     * Adds one row per adapter item; the containers sit in a ScrollView, so nothing is recycled.
     */
    private static void fill(LinearLayout layout, BaseAdapter adapter) {
        // Clearing first keeps a refill, such as the one after a review deletion, from appending a
        // second copy of every row.
        layout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter create a fresh row each time; the layout is
            // passed as parent for its layout parameters.
            layout.addView(adapter.getView(i, null, layout));
        }
    }

    /*
     * Photos: the lounge's LBImage ids, one PhotoViewFragment page each.
     */

    private void loadPhotos() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("LBImage");
        // The parent column is matched against the lounge's objectId string.
        query.whereEqualTo("parent", mLounge.objectId);
        query.whereNotEqualTo("Hidden", true);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // The view may have been destroyed while the query ran.
                if (mRootView == null) {
                    return;
                }
                if (e != null) {
                    Logcat.e(e.getMessage());
                } else if (objects.size() > 0) {
                    List<String> photoIdList = new ArrayList<String>();
                    for (ParseObject object : objects) {
                        photoIdList.add(object.getObjectId());
                    }
                    // PhotoViewFragment retains its instance, which a nested fragment may not, so
                    // the pages live in the activity's FragmentManager.
                    ViewPager pager = (ViewPager) mRootView.findViewById(R.id.fragment_lounge_detail_photos);
                    pager.setVisibility(View.VISIBLE);
                    pager.setAdapter(new PhotoSwipePagerAdapter(getFragmentManager(), photoIdList));
                }
            }
        });
    }

    /*
     * Reviews: LBReview rows from the server → ReviewCreateQuery (new ones) → ReviewReadWhereLoungeQuery
     * → authors → ReviewListAdapter.
     */

    private void loadReviews() {
        // Hidden again by showReviews or by onDatabaseCallFail, whichever ends the chain.
        mRootView.findViewById(R.id.fragment_lounge_detail_reviews_progress).setVisibility(View.VISIBLE);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("LBReview");
        query.whereEqualTo("Lounge", mLounge.objectId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (mRootView == null) {
                    return;
                }
                // Stored reviews keep their local vote; only new ones are created, and one that
                // its author hid since is hidden here too. Offline, the stored reviews are still
                // shown.
                List<ParseObject> newReviews = new ArrayList<ParseObject>();
                if (e == null) {
                    for (ParseObject object : objects) {
                        ReviewModel stored = ReviewModel.read(object.getObjectId());
                        // A hidden row that was never stored is skipped entirely, so it is neither
                        // created nor shown.
                        if (object.getBoolean("Hidden")) {
                            if (stored != null) {
                                stored.hidden = true;
                                stored.save();
                            }
                        } else if (stored == null) {
                            newReviews.add(object);
                        } else {
                            // Rows already stored go to ReviewModel.userUpdate instead of being
                            // created again.
                            ReviewModel.userUpdate(object);
                        }
                    }
                } else {
                    Logcat.e(e.getMessage());
                }
                // Runs even when the list is empty or the query failed, because its reply is what
                // starts the local read; this is how stored reviews still appear offline.
                mDatabaseCallManager.executeTask(new ReviewCreateQuery(newReviews), LoungeDetailFragment.this);
            }
        });
    }

    @Override
    public void onDatabaseCallRespond(DatabaseCallTask task, Data data) {
        // Finished before the view check so the task is released even after onDestroyView.
        mDatabaseCallManager.finishTask(task);
        if (mRootView == null) {
            return;
        }
        // Dispatch is by the exact query class: the create step leads to the read, and the read
        // leads to the authors. A reply for any other query is ignored.
        if (task.getQuery().getClass().equals(ReviewCreateQuery.class)) {
            mDatabaseCallManager.executeTask(new ReviewReadWhereLoungeQuery(mLounge), this);
        } else if (task.getQuery().getClass().equals(ReviewReadWhereLoungeQuery.class)) {
            loadAuthors(((ReviewReadData) data).getReviewModelList());
        }
    }

    @Override
    public void onDatabaseCallFail(DatabaseCallTask task, Exception e) {
        // A failure at either step ends the chain: the progress indicator goes away, but the
        // review rows and empty label are not updated.
        mDatabaseCallManager.finishTask(task);
        Logcat.e("LoungeDetailFragment: " + e.getMessage());
        if (mRootView != null) {
            mRootView.findViewById(R.id.fragment_lounge_detail_reviews_progress).setVisibility(View.GONE);
        }
    }

    /**
     * Authors not stored yet are fetched from the server and stored before the list is shown.
     */
    private void loadAuthors(final List<ReviewModel> reviewList) {
        List<String> missingUsers = new ArrayList<String>();
        for (ReviewModel review : reviewList) {
            // Each author id is listed once, and only if no local UserModel exists for it; for
            // example, reviews by A, A and B with only B stored give [A].
            if (review.user != null && !missingUsers.contains(review.user) && UserModel.read(review.user) == null) {
                missingUsers.add(review.user);
            }
        }
        // When every author is already stored, no server call is made.
        if (missingUsers.size() == 0) {
            showReviews(reviewList);
            return;
        }
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereContainedIn("objectId", missingUsers);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> users, ParseException e) {
                // On failure the reviews are still shown; the author lookup in showReviews then
                // finds only authors stored earlier.
                if (e == null) {
                    for (ParseUser user : users) {
                        UserModel.create(user);
                    }
                } else {
                    Logcat.e(e.getMessage());
                }
                if (mRootView != null) {
                    showReviews(reviewList);
                }
            }
        });
    }

    private void showReviews(List<ReviewModel> reviewList) {
        // Kept for showRate, which searches it for the current user's review.
        mReviewList = reviewList;
        // Parallel to the reviews: the author of review i, or null when unknown.
        List<UserModel> userList = new ArrayList<UserModel>();
        for (ReviewModel review : mReviewList) {
            // Read again here so that authors just stored by loadAuthors are included.
            userList.add(review.user != null ? UserModel.read(review.user) : null);
        }

        final LinearLayout layout = (LinearLayout) mRootView.findViewById(R.id.fragment_lounge_detail_reviews);
        final ReviewListAdapter adapter = new ReviewListAdapter(getActivity(), mReviewList, userList, getFragmentManager(), mLounge, mRootView);
        // A deleted review is removed from the lists and the adapter notifies; rebuild the rows.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (mRootView != null) {
                    fill(layout, adapter);
                }
            }
        });
        fill(layout, adapter);

        mRootView.findViewById(R.id.fragment_lounge_detail_reviews_progress).setVisibility(View.GONE);
        // The empty label reflects the list as read; the deletion observer above refills only the
        // rows.
        mRootView.findViewById(R.id.fragment_lounge_detail_reviews_empty)
                .setVisibility(mReviewList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /*
     * Rate / review.
     */

    private void showRate() {
        // The user's own review of this lounge is edited; without one a new review is made.
        long userReviewId = -1;
        // A user with no objectId matches no review, so a new review is started.
        String userId = ParseUser.getCurrentUser().getObjectId();
        for (ReviewModel review : mReviewList) {
            // Case is ignored, a review without a user never matches, and the loop does not stop,
            // so the last match in list order wins.
            if (userId != null && userId.equalsIgnoreCase(review.user)) {
                userReviewId = review.getId();
            }
        }
        // -1 tells the dialog there is no review to edit.
        LoungeRateDialogFragment dialog = LoungeRateDialogFragment.newInstance(mLounge.getId(), userReviewId);
        // The dialog reaches this fragment as its target to call onLoungeRateClick.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), LOUNGE_RATE);
    }

    @Override
    public void onLoungeRateClick() {
        // The saved or updated review comes back from the server.
        if (mRootView != null) {
            // The whole chain runs again, including the server query and the progress indicator.
            loadReviews();
        }
    }

    /*
     * Check in and share.
     */

    private void showShare(boolean checkIn) {
        ShareDialogFragment dialog = ShareDialogFragment.newInstance(mLounge.getId(), checkIn);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), SHARE);
    }

    @Override
    public void onCheckIn(boolean result) {
        // A failed check-in leaves the label unchanged.
        if (result && mRootView != null) {
            ((TextView) mRootView.findViewById(R.id.fragment_lounge_detail_check_in)).setText(R.string.fragment_lounge_detail_checked_in);
        }
    }

    @Override
    public void onShareClick(String text, boolean shareFacebook, boolean shareTwitter, boolean shareLinkedIn, boolean shareFoursquare) {
        // The dialog sends the share itself.
    }

    /*
     * Location for the check-in.
     */

    @Override
    public void onGeolocationRespond(Geolocation geolocation, Location location) {
        // Stored application-wide; the check-in click reads it back from there, and so does the
        // airport list.
        PriveTraApplication.setLocation(location);
    }

    @Override
    public void onGeolocationFail(Geolocation geolocation) {
        // Only logged; a location stored earlier stays usable, and otherwise the check-in click
        // shows the no-location toast.
        Logcat.e("LoungeDetailFragment.onGeolocationFail()");
    }
}
