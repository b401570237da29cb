/*
 * Shows access items as an expandable list grouped by airline or by item name, and lets the user
 * pick at most one selected item per group on the current Parse user. On activity creation,
 * loadData shows the progress container and queues a membership query through the
 * DatabaseCallManager. The response callback stores the items, creates a fresh group map and
 * starts FillListTask, which builds sorted group names and per-group lists off the main thread and
 * then installs the adapter and child-click listener. A child click runs a background task that
 * toggles the tapped item, deselects the other items in its group, and refreshes the adapter. The
 * four show methods switch the same four containers and record the matching ViewState.
 */
package com.privetra.playstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.privetra.playstore.R;
import com.privetra.playstore.adapter.MembershipsAdapter;
import com.privetra.playstore.database.DatabaseCallListener;
import com.privetra.playstore.database.DatabaseCallManager;
import com.privetra.playstore.database.DatabaseCallTask;
import com.privetra.playstore.database.data.AccessItemReadAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AccessItemModel;
import com.privetra.playstore.database.model.AirlineModel;
import com.privetra.playstore.database.query.AccessItemReadWhereMembershipQuery;
import com.privetra.playstore.task.TaskListFragment;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.ViewState;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both the database callback and the child-click listener, so this one instance is
 * handed to the manager and later to the list.
 */
public class MembershipsFragment extends TaskListFragment implements DatabaseCallListener,
		ExpandableListView.OnChildClickListener {

	// Manager
	private DatabaseCallManager mDatabaseCallManager = new DatabaseCallManager();

	// Views
	private View mRootView;
	/**
	 * Built inside FillListTask and read by onChildClick; it is null until the first fill
	 * finishes, and the click listener is only attached after it is created.
	 */
	private MembershipsAdapter mAdapter;

	// Data
	private List<AccessItemModel> mAccessItemList;
	/**
	 * Maps each group name to the items listed under it; recreated on every query response and
	 * shared by the adapter and onChildClick.
	 */
	private HashMap<String, List<AccessItemModel>> mAirlineAccessItemCollection;
	/**
	 * Read from the launching intent's "startForResult" extra; decides whether Up reports
	 * RESULT_OK before finishing.
	 */
	private boolean mStartForResult;

	// States
	private ViewState mViewState = null;

	// ===========================================================
	// METHODS (FRAGMENT SPECIFIC)
	// ===========================================================

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// With the instance retained, fields such as mViewState survive a configuration change,
		// while onCreateView and onActivityCreated still run for the new view and reload the data.
		setRetainInstance(true);

		if (savedInstanceState != null) {
			handleSavedInstanceState(savedInstanceState);
		}

		// Extras come from the host activity's intent, not from fragment arguments.
		Bundle extras = this.getActivity().getIntent().getExtras();
		if (extras != null) {
			handleExtras(extras);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_memberships, container, false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// loadData calls showProgress first, so mViewState is PROGRESS when the check below runs
		// and the progress branch is taken.
		loadData();

		// Show current view state
		if (mViewState == null || mViewState == ViewState.OFFLINE) {
			// Initial Offline -> no progress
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
		// Cleared so that late callbacks, the database response and FillListTask.onPostExecute,
		// see null and skip touching views.
		mRootView = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stop anything still running since the user has now left the screen
		mDatabaseCallManager.cancelAllTasks();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	// ===========================================================
	// METHODS (FRAGMENT SPECIFIC CALLBACKS)
	// ===========================================================

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	// ===========================================================
	// METHODS (ACTIVITY SPECIFIC CALLBACKS)
	// ===========================================================

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			// setResult
			if (mStartForResult) {
				// An empty intent: the caller learns only that the screen was left through Up.
				Intent returnIntent = new Intent();
				getActivity().setResult(Activity.RESULT_OK, returnIntent);
			}
			getActivity().finish();
			// Called after finish so the slide animation applies to the closing transition.
			getActivity().overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);
			break;
		}
		}
		// Every item, including home, is still passed on and the superclass result returned.
		return super.onOptionsItemSelected(item);
	}

	// ===========================================================
	// METHODS
	// ===========================================================

	private void handleSavedInstanceState(Bundle savedInstanceState) {}

	private void handleExtras(Bundle extras) {
		// Defaults to false when the extra is absent.
		mStartForResult = extras.getBoolean("startForResult", false);
	}
	
	private void loadData() {
		showProgress();
		AccessItemReadWhereMembershipQuery query = new AccessItemReadWhereMembershipQuery();
		// This fragment is the listener; the result arrives in onDatabaseCallRespond or
		// onDatabaseCallFail.
		mDatabaseCallManager.executeTask(query, this);
	}

	/**
	 * Shows the result data
	 */
	private void showContent() {
		// Each show method needs mRootView set, so it may only run between onCreateView and
		// onDestroyView.
		FrameLayout containterContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
		FrameLayout containterProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
		FrameLayout containterOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
		FrameLayout containterEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

		containterContent.setVisibility(View.VISIBLE);
		containterProgress.setVisibility(View.GONE);
		containterOffline.setVisibility(View.GONE);
		containterEmpty.setVisibility(View.GONE);

		mViewState = ViewState.CONTENT;
	}

	/**
	 * Shows the progress UI
	 */
	private void showProgress() {
		FrameLayout containterContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
		FrameLayout containterProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
		FrameLayout containterOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
		FrameLayout containterEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

		containterContent.setVisibility(View.GONE);
		containterProgress.setVisibility(View.VISIBLE);
		containterOffline.setVisibility(View.GONE);
		containterEmpty.setVisibility(View.GONE);

		mViewState = ViewState.PROGRESS;
	}

	/**
	 * Shows the offline UI
	 */
	@SuppressWarnings("unused")
	private void showOffline() {
		FrameLayout containterContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
		FrameLayout containterProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
		FrameLayout containterOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
		FrameLayout containterEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

		containterContent.setVisibility(View.GONE);
		containterProgress.setVisibility(View.GONE);
		containterOffline.setVisibility(View.VISIBLE);
		containterEmpty.setVisibility(View.GONE);

		mViewState = ViewState.OFFLINE;
	}

	/**
	 * Shows the empty UI
	 */
	private void showEmpty() {
		FrameLayout containterContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
		FrameLayout containterProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
		FrameLayout containterOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
		FrameLayout containterEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

		containterContent.setVisibility(View.GONE);
		containterProgress.setVisibility(View.GONE);
		containterOffline.setVisibility(View.GONE);
		containterEmpty.setVisibility(View.VISIBLE);

		mViewState = ViewState.EMPTY;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, final long id) {
		// The group name at this position is the key into mAirlineAccessItemCollection, so the
		// adapter's groups and the map keys must match.
		final String group = (String) mAdapter.getGroup(groupPosition);
		final List<AccessItemModel> accessItemListParse = mAirlineAccessItemCollection.get(group);

		// Runs on the thread pool executor so it does not queue behind serial AsyncTasks such as
		// FillListTask.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (AccessItemModel accessItem : accessItemListParse) {
					// A pointer object built from the objectId without fetching, used only to add
					// or remove the entry in the user's "AccessItems" array.
					ParseObject po = ParseObject.createWithoutData("LBAccessItem", accessItem.objectId);
					// The tapped item flips its selection and every sibling is deselected.
					// Example: group with A selected and B not; tapping B removes A from the user
					// and adds B, leaving only B selected; tapping B again leaves none selected.
					if (accessItem.getId() == id) {
						if (accessItem.selected) {
							// Remove AccessItem from User
							ParseUser userRem = ParseUser.getCurrentUser();
							try {
								userRem.removeAll("AccessItems", Arrays.asList(po));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The save runs asynchronously; the local flag below is changed
							// whatever the save's outcome.
							userRem.saveInBackground();
							accessItem.selected = false;
						} else {
							// Add AccessItem to User
							ParseUser userAdd = ParseUser.getCurrentUser();
							try {
								userAdd.add("AccessItems", po);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							userAdd.saveInBackground();
							accessItem.selected = true;
						}
						// Persists the changed selected flag through the model so the local copy
						// matches the user's array.
						accessItem.save();
					} else {

						// Only one item of the group stays selected
						if (accessItem.selected) {
							ParseUser user = ParseUser.getCurrentUser();
							try {
								user.removeAll("AccessItems", Arrays.asList(po));
							} catch (Exception e) {
								Logcat.e(e.getMessage(), e);
							}
							user.saveInBackground();
							accessItem.selected = false;

							accessItem.save();
						}

					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread, so the adapter can redraw with the updated flags.
				mAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });

		// Returning true marks the click as handled.
		return true;
	}

	public class AirlinesComparer implements Comparator<AirlineModel> {
		public int compare(AirlineModel left, AirlineModel right) {
			// Uses String.compareTo, so ordering is case-sensitive and uppercase names sort before
			// lowercase ones.
			return left.name.compareTo(right.name);
		}
	}

	/**
	 * Works in two passes over mAccessItemList: first it collects distinct group names, then it
	 * buckets items under each name.
	 */
	private class FillListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {

			List<String> groupList = new ArrayList<String>();

			// Create grouplist with all airline names
			for (AccessItemModel accessItem : mAccessItemList) {

				// One fixed objectId is excluded from both passes and never appears in the list.
				if (accessItem.objectId.equals("qNDMxk7mh9")) {
					// This access item is not listed
				} else {
					// Group naming order: the airline's name if the item has an airline, else
					// "Priority Pass" for four fixed objectIds, else the item's own name;
					// contains() keeps each name once.
					if (accessItem.airline != null) {
						// AccessItem has an airline -> get the airline name by
						// using AirlineModel with a ParseObject
						AirlineModel airline = AirlineModel.read(accessItem.airline);
						if (airline != null && airline.name != null) {
							if (!groupList.contains(airline.name))
								groupList.add(airline.name);
						}
					} else if (accessItem.objectId.equals("pwqhul6tj9") || accessItem.objectId.equals("fzrF4gqjtE")
							|| accessItem.objectId.equals("f8WZbiKQdZ") || accessItem.objectId.equals("HnLe2zVZqW")) {
						// Add to grouplist as Priority Pass
						if (!groupList.contains("Priority Pass"))
							groupList.add("Priority Pass");
					} else {
						// Items without airline are grouped by their own name
						if (!groupList.contains(accessItem.name))
							groupList.add(accessItem.name);
					}
				}

			}
			// Natural String order, so the groups appear alphabetically with case mattering.
			Collections.sort(groupList);

			// For each group the whole item list is scanned again; an item with an airline joins
			// only the group named after that airline.
			for (String group : groupList) {
				List<AccessItemModel> airlineAccessItemList = new ArrayList<AccessItemModel>();
				// Add accessitem objects to grouplist to display them with the
				// grouplist
				for (AccessItemModel accessItem : mAccessItemList) {

					if (accessItem.objectId.equals("qNDMxk7mh9")) {
						// This access item is not listed
					} else {
						AirlineModel airline = accessItem.getAirlineModel();
						if (airline != null) {
							if (group.equals(airline.name)) {
								airlineAccessItemList.add(accessItem);
							}
						} else if (group.equals("Priority Pass")
								&& (accessItem.objectId.equals("pwqhul6tj9") || accessItem.objectId
										.equals("fzrF4gqjtE")
										|| accessItem.objectId.equals("f8WZbiKQdZ") || accessItem.objectId
											.equals("HnLe2zVZqW"))) {
							airlineAccessItemList.add(accessItem);
						} else {
							if (accessItem.name.equals(group))
								airlineAccessItemList.add(accessItem);
						}
					}

				}

				// Example: items X (airline "Alpha") and Y (no airline, name "Beta") give groups
				// ["Alpha", "Beta"] with {Alpha=[X], Beta=[Y]}.
				mAirlineAccessItemCollection.put(group, airlineAccessItemList);
			}

			// The adapter is built in the background but attached to the list only in
			// onPostExecute.
			mAdapter = new MembershipsAdapter(getActivity(), groupList, mAirlineAccessItemCollection);

			return null;
		}

		@SuppressLint("NewApi")
		protected void onPostExecute(Void result) {
			// Skips all view work if the view was destroyed while the lists were being built.
			if (mRootView != null) {
				showContent();

				DisplayMetrics displaymetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				// The group indicator is placed between 50dp and 10dp from the right edge; at
				// width 1080 and density 3 that is 930 to 1050 pixels.
				int width = displaymetrics.widthPixels;

				// setIndicatorBoundsRelative exists from API 18; older releases take the absolute
				// bounds instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					((ExpandableListView) getListView()).setIndicatorBounds(width - GetPixelFromDips(50), width
							- GetPixelFromDips(10));
				} else {
					((ExpandableListView) getListView()).setIndicatorBoundsRelative(width - GetPixelFromDips(50), width
							- GetPixelFromDips(10));
				}
				((ExpandableListView) getListView()).setAdapter(mAdapter);
				((ExpandableListView) getListView()).setOnChildClickListener(MembershipsFragment.this);

				super.onPostExecute(result);
			}
		}
	}

	// ===========================================================
	// CALLBACKS
	// ===========================================================

	@Override
	public void onDatabaseCallRespond(final DatabaseCallTask task, final Data data) {
		// Service call done
		runTaskCallback(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				// Make sure we can apply the result
				if (mRootView != null) {

					// Check if the right query was executed
					if (task.getQuery().getClass().equals(AccessItemReadWhereMembershipQuery.class)) {
						Logcat.d("Fragment.onDatabaseCallRespond(AccessItemReadWhereMembershipQuery)");

						// Pull data from the response
						AccessItemReadAllData accessItemReadAllData = (AccessItemReadAllData) data;
						mAccessItemList = accessItemReadAllData.getAccessItemModelList();

						// A new map per response so groups from an earlier load do not remain.
						mAirlineAccessItemCollection = new HashMap<String, List<AccessItemModel>>();
						// Runs on AsyncTask's default executor, after which onPostExecute shows
						// the content.
						new FillListTask().execute((Void) null);
					}

					// Finish this task
					mDatabaseCallManager.finishTask(task);

				}
			};
		});
	}

	@Override
	public void onDatabaseCallFail(final DatabaseCallTask task, Exception exception) {
		runTaskCallback(new Runnable() {
			public void run() {
				if (mRootView != null) {
					// A failed query shows the empty container, with no retry.
					showEmpty();
					// Finish this task
					mDatabaseCallManager.finishTask(task);
				}
			}
		});
	}

	/**
	 * Scales by screen density and rounds to the nearest pixel: 10 dips at density 0.75 give 7.5 +
	 * 0.5 = 8.
	 */
	public int GetPixelFromDips(float dips) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dips * scale + 0.5f);
	}

}
