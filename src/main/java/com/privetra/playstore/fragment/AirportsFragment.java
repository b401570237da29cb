/*
 * Lists airports in a ListFragment and narrows them as the user types in the search field inside
 * the host's action bar custom view, so the host must be an ActionBarActivity whose custom view
 * holds that field. The full list comes once from AirportReadAllQuery, run through
 * DatabaseCallManager with the stored device location when there is one. The reply is kept in
 * mAirportList, and every keystroke filters that list again in memory without another query. The
 * task is finished in both callbacks and cancelled in onDestroy.
 */
package com.privetra.playstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.parse.ParseGeoPoint;
import com.privetra.playstore.PriveTraApplication;
import com.privetra.playstore.R;
import com.privetra.playstore.adapter.AirportListAdapter;
import com.privetra.playstore.database.DatabaseCallListener;
import com.privetra.playstore.database.DatabaseCallManager;
import com.privetra.playstore.database.DatabaseCallTask;
import com.privetra.playstore.database.data.AirportReadAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.query.AirportReadAllQuery;
import com.privetra.playstore.task.TaskListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The airport list inside activity_airports: every local airport (nearest first when the location
 * is known), filtered by the text typed in the action bar search field. A pick returns RESULT_OK
 * with the AirportModel row id as "airportId".
 */
public class AirportsFragment extends TaskListFragment implements DatabaseCallListener {

    private DatabaseCallManager mDatabaseCallManager = new DatabaseCallManager();
    private AirportListAdapter mAdapter;
    /**
     * Unfiltered result of the query; it stays empty until the reply arrives, so typing before
     * then shows nothing.
     */
    private List<AirportModel> mAirportList = new ArrayList<AirportModel>();
    /**
     * Kept so that a reply arriving after the user has typed is filtered by the current text.
     */
    private String mFilter = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_airports, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with no data; showFiltered supplies every list through setData.
        mAdapter = new AirportListAdapter(getActivity(), null);
        setListAdapter(mAdapter);

        EditText search = (EditText) ((ActionBarActivity) getActivity()).getSupportActionBar().getCustomView()
                .findViewById(R.id.actionbar_custom_view_search_text);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mFilter = s.toString();
                showFiltered();
            }
        });

        Location location = PriveTraApplication.getLocation();
        // Without a stored location the query receives null as its point.
        ParseGeoPoint point = location != null ? new ParseGeoPoint(location.getLatitude(), location.getLongitude()) : null;
        mDatabaseCallManager.executeTask(new AirportReadAllQuery(point), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDatabaseCallManager.cancelAllTasks();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AirportModel airport = (AirportModel) mAdapter.getItem(position);
        // getId returns a boxed Long; the caller receives it as a primitive long extra.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("airportId", airport.getId().longValue()));
        getActivity().finish();
        // Called right after finish so the closing activity uses these animations.
        getActivity().overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);
    }

    /**
     * Shows the airports whose IATA code or name contains the typed text, ignoring case.
     */
    private void showFiltered() {
        String filter = mFilter.trim().toLowerCase(Locale.US);
        List<AirportModel> filtered = new ArrayList<AirportModel>();
        for (AirportModel airport : mAirportList) {
            // An empty filter matches every airport with a non-null IATA code or name, since any
            // string contains "", while an airport with both null never matches. Typing " lhr "
            // trims to "lhr" and matches the IATA code "LHR".
            if ((airport.iata != null && airport.iata.toLowerCase(Locale.US).contains(filter))
                    || (airport.name != null && airport.name.toLowerCase(Locale.US).contains(filter))) {
                filtered.add(airport);
            }
        }
        mAdapter.setData(filtered);
    }

    @Override
    public void onDatabaseCallRespond(final DatabaseCallTask task, final Data data) {
        runTaskCallback(new Runnable() {
            public void run() {
                // If the view is gone the data is dropped, but the task is still finished below.
                if (getView() != null) {
                    mAirportList = ((AirportReadAllData) data).getAirportModelList();
                    showFiltered();
                }
                mDatabaseCallManager.finishTask(task);
            }
        });
    }

    @Override
    public void onDatabaseCallFail(final DatabaseCallTask task, Exception exception) {
        runTaskCallback(new Runnable() {
            public void run() {
                // A failed load only releases the task; the list stays as it was.
                mDatabaseCallManager.finishTask(task);
            }
        });
    }
}
