package com.privetra.playstore.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.instabug.wrapper.support.activity.InstabugActionBarActivity;
import com.privetra.playstore.R;

/**
 * Activity for one lounge. Started from the lounge list with the long extras "loungeId"
 * (LoungeModel row id) and "airportId" (AirportModel row id); its layout holds
 * LoungeDetailFragment, which reads them from the intent.
 */
public class LoungeDetailActivity extends InstabugActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lounge_detail);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up returns to the lounge list that started this screen.
			finish();
			overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
