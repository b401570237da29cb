package com.privetra.playstore.database;

import android.os.AsyncTask;

import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.query.Query;
import com.privetra.playstore.utility.Logcat;

/**
 * Runs one Query off the UI thread and reports on the UI thread: the Data to
 * onDatabaseCallRespond, or any exception thrown by queryData to onDatabaseCallFail. AsyncTask
 * skips onPostExecute for a cancelled task, so it then reports nothing.
 */
public class DatabaseCallTask extends AsyncTask<Void, Void, Data> {

    private Query mQuery;
    private DatabaseCallListener mListener;
    private Exception mException;

    public DatabaseCallTask(Query query, DatabaseCallListener listener) {
        mQuery = query;
        mListener = listener;
    }

    public Query getQuery() {
        return mQuery;
    }

    @Override
    protected Data doInBackground(Void... params) {
        try {
            return mQuery.queryData();
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Data data) {
        if (mException == null) {
            mListener.onDatabaseCallRespond(this, data);
        } else {
            Logcat.e("DatabaseCallTask " + mQuery.getClass().getSimpleName() + " failed", mException);
            mListener.onDatabaseCallFail(this, mException);
        }
    }
}
