package com.privetra.playstore.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.instabug.wrapper.support.activity.InstabugActionBarActivity;
import com.privetra.playstore.R;
import com.privetra.playstore.fragment.MembershipsFragment;

/**
 * Hosts MembershipsFragment, which reads the "startForResult" extra and handles Up itself.
 */
public class MembershipsActivity extends InstabugActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.activity_memberships_title);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MembershipsFragment()).commit();
        }
    }

    /**
     * Selections are stored as they are tapped, so Back returns RESULT_OK to a waiting caller as Up
     * does.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("startForResult", false)) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);
    }
}
