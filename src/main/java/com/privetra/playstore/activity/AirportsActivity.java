package com.privetra.playstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.instabug.wrapper.support.activity.InstabugActionBarActivity;
import com.privetra.playstore.R;
import com.privetra.playstore.utility.Logcat;

/**
 * Activity for airports
 */
public class AirportsActivity extends InstabugActionBarActivity {

	/** Flag for whether we should start this activity for result */
	private boolean mStartForResult;

	/**
	 * Initialize the contents of the Activity, restoring saved state and
	 * handling extras when present.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setActionBar runs inside a try so that a NoClassDefFoundError while styling the support
		// action bar is logged and onCreate carries on without it.
		try {
			setActionBar();

		} catch (NoClassDefFoundError error) {
			Logcat.e("Error initializing AppCompat Toolbar: "
					+ error.getMessage());
		}

		// The layout is set whether or not the action bar styling above succeeded.
		setContentView(R.layout.activity_airports);

		// Ensure savedInstanceState is not null, and restore state
		if (savedInstanceState != null) {
			handleSavedInstanceState(savedInstanceState);
		}

		// Check if we have extras, and handle them.
		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the intent carries none. mStartForResult then stays false,
		// so Up opens TripActivity instead of returning a result.
		if (extras != null) {
			handleExtras(extras);
		}
	}

	/**
	 * Method called just before activity becomes visible
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Method called just before activity returns from a paused state
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Method called just before activity begins to pause
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Method called just before activity becomes (no longer) visible
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Method called just before activity is destroyed
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Method called when the back button is pressed
	 */
	@Override
	public void onBackPressed() {
		// Back sets RESULT_CANCELED and leaves with the same push-right animation that Up uses in
		// for-result mode.
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
		// overridePendingTransition applies to the transition just requested, so it has to come
		// after finish() or startActivity().
		overridePendingTransition(R.anim.push_right_enter,
				R.anim.push_right_exit);
	}

	/**
	 * Called to retrieve per-instance state from an activity before being
	 * killed so that the state can be restored in onCreate or
	 * onRestoreInstanceState
	 *
	 * @param outState
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Be sure to call the super class.
		super.onSaveInstanceState(outState);
	}

	/**
	 * Restore state from a previously saved instance state.
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Initialize the contents of the Activity's standard options menu.
	 *
	 * @param menu
	 * @return boolean True for the menu to be displayed; false it will not be
	 *         shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Handles the creation of menu items and adding them to the action bar
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles selecting items from the activity options menu action bar.
	 * 
	 * @param item
	 * @return boolean True if item was selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The "startForResult" extra sets this flag. When a caller is waiting on a result, Up
			// finishes with RESULT_CANCELED instead of opening another screen.
			if (mStartForResult) {
				// Return to calling activity WITHOUT a result
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
				// Anim start push back to left
				overridePendingTransition(R.anim.push_right_enter,
						R.anim.push_right_exit);
			} else {
				// Go to trip activity, clearing activities above it
				Intent i = new Intent(AirportsActivity.this,
						TripActivity.class);
				// CLEAR_TOP removes every activity above an existing TripActivity in the task,
				// this one included, so Up does not stack a second trip screen.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				// Anim start push back to left
				overridePendingTransition(R.anim.push_right_enter,
						R.anim.push_right_exit);
			}
			result = true;
			break;
		default:
			// Items other than home go to the superclass, so its handling still applies.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Restore activity state from a saved instance state
	 * 
	 * @param savedInstanceState
	 */
	private void handleSavedInstanceState(Bundle savedInstanceState) {
		// Nothing to restore
	}

	/**
	 * Extract data from extras bundle
	 * 
	 * @param extras
	 */
	private void handleExtras(Bundle extras) {
		// Extract boolean for whether this activity is for result
		mStartForResult = extras.getBoolean("startForResult", false);
	}

	/**
	 * Placeholder for toggling the actionbar progress indicator
	 * 
	 * @param visible
	 */
	private void showActionBarProgress(boolean visible) {

	}

	/**
	 * Style the actionbar
	 */
	private void setActionBar() {
		// getSupportActionBar returns null when the theme has no action bar. In that case all
		// styling is skipped.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			// Showing home as Up lets taps reach onOptionsItemSelected as android.R.id.home.
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			// Specify that we are using the custom layout.
			actionBar.setCustomView(R.layout.actionbar_custom_view_search);
			// The custom search layout set above is only drawn once custom display is enabled.
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.getCustomView();
		}
	}

}
