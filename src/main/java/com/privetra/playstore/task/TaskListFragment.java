package com.privetra.playstore.task;

import android.support.v4.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * ListFragment base for screens that get results from background tasks. A result callback that
 * arrives while the fragment is stopped (e.g. during a configuration change of a retained
 * fragment) is kept and run on the next onStart.
 */
public class TaskListFragment extends ListFragment {

    private boolean mRunning = false;
    private final List<Runnable> mPendingCallbacks = new ArrayList<Runnable>();

    @Override
    public void onStart() {
        super.onStart();
        mRunning = true;
        List<Runnable> pending = new ArrayList<Runnable>(mPendingCallbacks);
        mPendingCallbacks.clear();
        for (Runnable runnable : pending) {
            runnable.run();
        }
    }

    @Override
    public void onStop() {
        mRunning = false;
        super.onStop();
    }

    /**
     * Runs the callback now if the fragment is started, otherwise on the next onStart.
     */
    protected void runTaskCallback(Runnable runnable) {
        if (mRunning) {
            runnable.run();
        } else {
            mPendingCallbacks.add(runnable);
        }
    }
}
