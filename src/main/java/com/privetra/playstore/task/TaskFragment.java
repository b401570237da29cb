package com.privetra.playstore.task;

import android.support.v4.app.Fragment;

/**
 * Fragment base for screens that run background work (Parse calls, database tasks).
 */
public class TaskFragment extends Fragment {
}
