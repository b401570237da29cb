// Stand-in for Instabug's com.instabug.wrapper.support.activity.InstabugActionBarActivity (the
// Instabug SDK is served by no registry here): a plain ActionBarActivity with no extra behaviour.
package com.instabug.wrapper.support.activity;

import android.support.v7.app.ActionBarActivity;

public class InstabugActionBarActivity extends ActionBarActivity {
}
