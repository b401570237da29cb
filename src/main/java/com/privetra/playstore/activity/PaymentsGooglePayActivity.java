package com.privetra.playstore.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.instabug.wrapper.support.activity.InstabugActionBarActivity;
import com.privetra.playstore.R;
import com.privetra.playstore.androidpay.AndroidPaySettings;

/**
 * The Google Pay default switch (AndroidPaySettings). A change returns RESULT_OK.
 */
public class PaymentsGooglePayActivity extends InstabugActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_payments_google_pay);

        CompoundButton defaultSwitch = (CompoundButton) findViewById(R.id.activity_payments_google_pay_default);
        defaultSwitch.setChecked(AndroidPaySettings.getInstance().isDefault());
        defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AndroidPaySettings.getInstance().setDefault(isChecked);
                setResult(RESULT_OK);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
