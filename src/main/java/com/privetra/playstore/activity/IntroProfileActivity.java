package com.privetra.playstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.instabug.wrapper.support.activity.InstabugActionBarActivity;
import com.privetra.playstore.LBBooking.LBMember;
import com.privetra.playstore.R;
import com.privetra.playstore.utility.User;
import com.parse.ParseObject;

/**
 * Activity for the intro profile screen
 */
public class IntroProfileActivity extends InstabugActionBarActivity {

	/** Flag for whether we should start this activity for result */
	private boolean mStartForResult;

	/**
	 * Initialize the contents of the Activity, restoring saved state and
	 * handling extras when present.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Unlike other screens, the action bar is not styled here, so home/Up is only available if
		// the theme provides it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_profile);

		// Ensure savedInstanceState is not null, and restore state
		if (savedInstanceState != null) {
			handleSavedInstanceState(savedInstanceState);
		}

		// Check if we have extras, and handle them.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, mStartForResult stays false and Up goes to TripActivity.
			handleExtras(extras);
		}
		
		//Initialize Parse SDK
		ParseObject.registerSubclass(LBMember.class);
		
		User user = new User(this);
		user.setupParse(true);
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
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		// Back does not simply return to the previous screen. It opens IntroConnectActivity and
		// closes this one, while still setting RESULT_CANCELED for a caller waiting on a result.
		startActivity(new Intent(this, IntroConnectActivity.class));
		finish();
		// Must follow startActivity()/finish() so the push-right animation applies to this
		// transition.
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
			// With "startForResult" true, Up cancels back to the caller. Otherwise it opens
			// TripActivity and clears whatever sits above it.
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
				Intent i = new Intent(IntroProfileActivity.this,
						TripActivity.class);
				// CLEAR_TOP drops activities above an existing TripActivity instead of stacking
				// another copy.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				// Anim start push back to left
				overridePendingTransition(R.anim.push_right_enter,
						R.anim.push_right_exit);
			}
			result = true;
			break;
		default:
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
	 * Style the actionbar
	 */
	private void setActionBar() {
		// Skipped entirely when the theme supplies no action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.getCustomView();
		}
	}

}
