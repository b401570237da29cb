package com.privetra.playstore.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.instabug.wrapper.support.activity.InstabugActionBarActivity;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.privetra.playstore.R;
import com.privetra.playstore.database.DatabaseCallListener;
import com.privetra.playstore.database.DatabaseCallManager;
import com.privetra.playstore.database.DatabaseCallTask;
import com.privetra.playstore.database.data.AccessItemReadAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AccessItemModel;
import com.privetra.playstore.database.query.Query;
import com.privetra.playstore.utility.Logcat;

import java.util.Arrays;
import java.util.List;

/**
 * Shared picker for the elite status and credit card access items: an expandable list of groups,
 * where a tap toggles an item and deselects the others of its group, on the local AccessItemModel
 * and in the user's "AccessItems", as MembershipsFragment does. Up and Back return RESULT_OK when
 * started for result.
 */
public abstract class AccessItemsActivity extends InstabugActionBarActivity implements DatabaseCallListener,
        ExpandableListView.OnChildClickListener {

    private DatabaseCallManager mDatabaseCallManager = new DatabaseCallManager();
    private BaseExpandableListAdapter mAdapter;
    private boolean mStartForResult;

    /** The query that reads the items to list */
    protected abstract Query createQuery();

    /** Groups the items and returns the adapter over those groups */
    protected abstract BaseExpandableListAdapter createAdapter(List<AccessItemModel> items);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_items);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mStartForResult = getIntent().getBooleanExtra("startForResult", false);
        mDatabaseCallManager.executeTask(createQuery(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDatabaseCallManager.cancelAllTasks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        if (mStartForResult) {
            setResult(RESULT_OK);
        }
        finish();
        overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        for (int i = 0; i < mAdapter.getChildrenCount(groupPosition); i++) {
            AccessItemModel accessItem = (AccessItemModel) mAdapter.getChild(groupPosition, i);
            if (i == childPosition) {
                setSelected(accessItem, !accessItem.selected);
            } else if (accessItem.selected) {
                // Only one item of the group stays selected
                setSelected(accessItem, false);
            }
        }
        mAdapter.notifyDataSetChanged();
        return true;
    }

    private void setSelected(AccessItemModel accessItem, boolean selected) {
        ParseObject po = ParseObject.createWithoutData("LBAccessItem", accessItem.objectId);
        ParseUser user = ParseUser.getCurrentUser();
        try {
            if (selected) {
                user.add("AccessItems", po);
            } else {
                user.removeAll("AccessItems", Arrays.asList(po));
            }
        } catch (Exception e) {
            Logcat.e(e.getMessage(), e);
        }
        user.saveInBackground();
        accessItem.selected = selected;
        accessItem.save();
    }

    @Override
    public void onDatabaseCallRespond(DatabaseCallTask task, Data data) {
        if (!isFinishing()) {
            mAdapter = createAdapter(((AccessItemReadAllData) data).getAccessItemModelList());
            ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);
            // The expand arrow sits 50dp to 10dp from the right edge, clear of the group's name,
            // as on the Memberships picker; from API 18 the theme's relative bounds take precedence.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int left = metrics.widthPixels - (int) (50 * metrics.density);
            int right = metrics.widthPixels - (int) (10 * metrics.density);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                listView.setIndicatorBounds(left, right);
            } else {
                listView.setIndicatorBoundsRelative(left, right);
            }
            listView.setAdapter(mAdapter);
            listView.setOnChildClickListener(this);
        }
        mDatabaseCallManager.finishTask(task);
    }

    @Override
    public void onDatabaseCallFail(DatabaseCallTask task, Exception exception) {
        mDatabaseCallManager.finishTask(task);
    }
}
