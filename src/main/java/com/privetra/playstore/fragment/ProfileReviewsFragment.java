/*
 * Lists the signed-in user's reviews, reading them from the local database after syncing them from
 * the server. loadData queries LBReview for the user's object id. On success the rows are stored
 * through ReviewCreateQuery, and that task's response starts ReviewReadWhereUserQuery. On failure
 * the read runs at once on whatever is already stored. The read result goes to renderView, which
 * looks up each review's lounge and airport. One of three containers is visible at a time:
 * progress first, then content or empty. Database tasks run through mDatabaseCallManager, and
 * their callbacks do nothing once the view is gone.
 */
package com.privetra.playstore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.playstore.R;
import com.privetra.playstore.adapter.UserReviewListAdapter;
import com.privetra.playstore.database.DatabaseCallListener;
import com.privetra.playstore.database.DatabaseCallManager;
import com.privetra.playstore.database.DatabaseCallTask;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.ReviewReadData;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.database.model.ReviewModel;
import com.privetra.playstore.database.query.ReviewCreateQuery;
import com.privetra.playstore.database.query.ReviewReadWhereUserQuery;
import com.privetra.playstore.task.TaskListFragment;
import com.privetra.playstore.utility.Logcat;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reviews page of the profile (ProfilePagerAdapter): the user's LBReview rows are stored through
 * ReviewCreateQuery and listed from ReviewReadWhereUserQuery by UserReviewListAdapter, which
 * hides a deleted review on the server and calls showEmpty after the last one.
 */
public class ProfileReviewsFragment extends TaskListFragment implements DatabaseCallListener {

    /**
     * Tracks the running database tasks, so they can be finished one by one and all cancelled in
     * onDestroy.
     */
    private DatabaseCallManager mDatabaseCallManager = new DatabaseCallManager();
    private View mRootView;
    /**
     * Kept in a field because the read after a successful store runs from onDatabaseCallRespond,
     * outside loadData.
     */
    private String mUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_profile_reviews, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgress();
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks are cancelled only when the fragment itself is destroyed; a destroyed view is
        // handled by the null check on mRootView.
        mDatabaseCallManager.cancelAllTasks();
    }

    private void loadData() {
        mUserId = ParseUser.getCurrentUser().getObjectId();
        // A user not yet saved on the server has no reviews.
        if (mUserId == null) {
            showEmpty();
            return;
        }
        // The User column is matched against the object id string, not against the ParseUser
        // object.
        ParseQuery.getQuery("LBReview").whereEqualTo("User", mUserId).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // The server rows are written locally first, and the list is read back
                    // afterwards in onDatabaseCallRespond.
                    mDatabaseCallManager.executeTask(new ReviewCreateQuery(objects), ProfileReviewsFragment.this);
                } else {
                    // Offline: the stored reviews are listed.
                    Logcat.e(e.getMessage());
                    mDatabaseCallManager.executeTask(new ReviewReadWhereUserQuery(mUserId), ProfileReviewsFragment.this);
                }
            }
        });
    }

    @Override
    public void onDatabaseCallRespond(final DatabaseCallTask task, final Data data) {
        // The callback work is handed to runTaskCallback, and the task is marked finished before
        // the view check, so the manager releases it even after the view is gone.
        runTaskCallback(new Runnable() {
            public void run() {
                mDatabaseCallManager.finishTask(task);
                if (mRootView == null) {
                    return;
                }
                // The two queries run in a fixed order: a finished store always starts the read,
                // and only the read's result is rendered.
                if (task.getQuery() instanceof ReviewCreateQuery) {
                    mDatabaseCallManager.executeTask(new ReviewReadWhereUserQuery(mUserId), ProfileReviewsFragment.this);
                } else if (task.getQuery() instanceof ReviewReadWhereUserQuery) {
                    renderView(((ReviewReadData) data).getReviewModelList());
                }
            }
        });
    }

    @Override
    public void onDatabaseCallFail(final DatabaseCallTask task, Exception exception) {
        runTaskCallback(new Runnable() {
            public void run() {
                mDatabaseCallManager.finishTask(task);
                if (mRootView != null) {
                    // A failure of either the store or the read ends in the empty container,
                    // replacing the progress container.
                    showEmpty();
                }
            }
        });
    }

    private void renderView(List<ReviewModel> reviews) {
        // The adapter reads the three lists in parallel.
        ArrayList<LoungeModel> lounges = new ArrayList<LoungeModel>();
        ArrayList<AirportModel> airports = new ArrayList<AirportModel>();
        for (ReviewModel review : reviews) {
            // A review without a lounge puts null in both lists, so index i still matches review i
            // in all three lists.
            LoungeModel lounge = review.lounge != null ? LoungeModel.read(review.lounge) : null;
            lounges.add(lounge);
            airports.add(lounge != null ? lounge.getAirport() : null);
        }
        // The empty state is decided after the loop, so an empty review list builds two empty
        // lists and then shows the empty container.
        if (reviews.isEmpty()) {
            showEmpty();
        } else {
            // The fragment is passed to the adapter so that it can call back into showEmpty.
            setListAdapter(new UserReviewListAdapter(getActivity(), reviews, lounges, airports, this));
            showContent();
        }
    }

    private void showContent() {
        showContainer(R.id.container_content);
    }

    private void showProgress() {
        showContainer(R.id.container_progress);
    }

    /**
     * Public because it is called from outside this class.
     */
    public void showEmpty() {
        showContainer(R.id.container_empty);
    }

    /**
     * Makes the container with the given id visible and hides the other two; it needs mRootView to
     * be non-null, which every caller checks first.
     */
    private void showContainer(int id) {
        int[] containers = {R.id.container_content, R.id.container_progress, R.id.container_empty};
        for (int container : containers) {
            mRootView.findViewById(container).setVisibility(container == id ? View.VISIBLE : View.GONE);
        }
    }
}
