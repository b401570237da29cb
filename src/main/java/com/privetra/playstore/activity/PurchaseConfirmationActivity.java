package com.privetra.playstore.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.instabug.wrapper.support.activity.InstabugActionBarActivity;
import com.privetra.playstore.R;

/**
 * Hosts PurchaseConfirmationFragment (in activity_purchase_confirmation), which reads the extras
 * transactionId or bookingOrderObjectId and startForResult, and handles Up itself.
 */
public class PurchaseConfirmationActivity extends InstabugActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_purchase_confirmation);
    }
}
