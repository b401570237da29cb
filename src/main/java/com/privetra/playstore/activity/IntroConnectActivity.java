package com.privetra.playstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.instabug.wrapper.support.activity.InstabugActionBarActivity;
import com.privetra.playstore.R;

/**
 * First-run welcome screen. Continue opens the intro profile and closes this screen; Back from the
 * profile starts this screen again.
 */
public class IntroConnectActivity extends InstabugActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_connect);

        findViewById(R.id.activity_intro_connect_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroConnectActivity.this, IntroProfileActivity.class));
                finish();
                overridePendingTransition(R.anim.push_left_enter, R.anim.push_left_exit);
            }
        });
    }
}
