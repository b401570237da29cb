package com.privetra.playstore.activity;

import android.content.Intent;
import android.os.Bundle;

import com.instabug.wrapper.support.activity.InstabugActionBarActivity;
import com.privetra.playstore.R;
import com.privetra.playstore.fragment.TripFragment;
import com.privetra.playstore.utility.Preferences;

/**
 * The launcher and home screen. On a first run it hands over to onboarding (IntroConnectActivity),
 * which comes back here once the profile is done; otherwise it hosts TripFragment.
 */
public class TripActivity extends InstabugActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (new Preferences(this).isFirstRun()) {
            startActivity(new Intent(this, IntroConnectActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_trip);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_trip_container, new TripFragment()).commit();
        }
    }
}
