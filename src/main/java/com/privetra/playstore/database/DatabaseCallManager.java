package com.privetra.playstore.database;

import com.privetra.playstore.database.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts DatabaseCallTasks (on AsyncTask's serial executor, so queries run one after another)
 * and keeps the running ones until the caller finishes them, so cancelAllTasks can stop what is
 * left when the caller goes away.
 */
public class DatabaseCallManager {

    private List<DatabaseCallTask> mTaskList = new ArrayList<DatabaseCallTask>();

    public void executeTask(Query query, DatabaseCallListener listener) {
        DatabaseCallTask task = new DatabaseCallTask(query, listener);
        mTaskList.add(task);
        task.execute();
    }

    public void finishTask(DatabaseCallTask task) {
        mTaskList.remove(task);
    }

    public void cancelAllTasks() {
        for (DatabaseCallTask task : mTaskList) {
            task.cancel(true);
        }
        mTaskList.clear();
    }
}
