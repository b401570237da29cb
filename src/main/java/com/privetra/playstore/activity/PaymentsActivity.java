package com.privetra.playstore.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.instabug.wrapper.support.activity.InstabugActionBarActivity;
import com.privetra.playstore.R;

/**
 * The payments (wallet) screen: hosts PaymentsFragment (in activity_payments), which lists the
 * Google Pay row, the user's cards and past bookings and handles Up itself.
 */
public class PaymentsActivity extends InstabugActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_payments);
    }
}
