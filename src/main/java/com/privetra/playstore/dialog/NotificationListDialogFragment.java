package com.privetra.playstore.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.privetra.playstore.R;
import com.privetra.playstore.adapter.NotificationListAdapter;
import com.privetra.playstore.database.DatabaseCallListener;
import com.privetra.playstore.database.DatabaseCallManager;
import com.privetra.playstore.database.DatabaseCallTask;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.NotificationReadData;
import com.privetra.playstore.database.model.NotificationModel;
import com.privetra.playstore.database.query.NotificationCreateQuery;
import com.privetra.playstore.database.query.NotificationReadQuery;
import com.privetra.playstore.utility.Logcat;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications feed: the user's LBNotification rows are stored through
 * NotificationCreateQuery, read back newest first through NotificationReadQuery and listed by
 * NotificationListAdapter, whose avatars open ProfilePopupDialogFragment.
 */
public class NotificationListDialogFragment extends DialogFragment implements DatabaseCallListener {

    private static final int LIMIT = 50;

    private DatabaseCallManager mDatabaseCallManager = new DatabaseCallManager();
    private NotificationListAdapter mAdapter;
    private String mUserId;

    public static NotificationListDialogFragment newInstance() {
        return new NotificationListDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = ParseUser.getCurrentUser().getObjectId();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_notification_list, null);
        ListView listView = (ListView) view.findViewById(R.id.dialog_notification_list_list);
        listView.setEmptyView(view.findViewById(R.id.dialog_notification_list_empty));
        mAdapter = new NotificationListAdapter(getActivity(), new ArrayList<NotificationModel>(), getFragmentManager());
        listView.setAdapter(mAdapter);

        // A user not yet saved on the server has no notifications.
        if (mUserId != null) {
            loadData();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fragment_trip_menu_notifications)
                .setView(view)
                .create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDatabaseCallManager.cancelAllTasks();
    }

    private void loadData() {
        // The stored rows show at once; the server rows follow.
        mDatabaseCallManager.executeTask(new NotificationReadQuery(mUserId, LIMIT, 0), this);

        ParseQuery.getQuery("LBNotification")
                .whereEqualTo("User", mUserId)
                .orderByAscending("createdAt")
                .findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        if (e == null) {
                            if (isAdded()) {
                                mDatabaseCallManager.executeTask(new NotificationCreateQuery(objects), NotificationListDialogFragment.this);
                            }
                        } else {
                            Logcat.e(e.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onDatabaseCallRespond(DatabaseCallTask task, Data data) {
        mDatabaseCallManager.finishTask(task);
        if (!isAdded()) {
            return;
        }
        if (task.getQuery() instanceof NotificationCreateQuery) {
            mDatabaseCallManager.executeTask(new NotificationReadQuery(mUserId, LIMIT, 0), this);
        } else if (task.getQuery() instanceof NotificationReadQuery) {
            mAdapter.refill(getActivity(), ((NotificationReadData) data).getNotificationModelList(), getFragmentManager());
        }
    }

    @Override
    public void onDatabaseCallFail(DatabaseCallTask task, Exception e) {
        mDatabaseCallManager.finishTask(task);
    }
}
