/*
 * Supplies the elite-status query and the airline grouping for the shared picker in
 * AccessItemsActivity, which runs the query and attaches the adapter built here.
 */
package com.privetra.playstore.activity;

import android.os.Bundle;
import android.widget.BaseExpandableListAdapter;

import com.privetra.playstore.R;
import com.privetra.playstore.adapter.EliteStatusAdapter;
import com.privetra.playstore.database.model.AccessItemModel;
import com.privetra.playstore.database.model.AirlineModel;
import com.privetra.playstore.database.query.AccessItemReadWhereEliteStatusQuery;
import com.privetra.playstore.database.query.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Elite status picker: the elite-status access items grouped by their airline (airlines by name,
 * items by rank), one status per airline.
 */
public class EliteStatusActivity extends AccessItemsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_elite_status_title);
    }

    @Override
    protected Query createQuery() {
        return new AccessItemReadWhereEliteStatusQuery();
    }

    @Override
    protected BaseExpandableListAdapter createAdapter(List<AccessItemModel> items) {
        List<AirlineModel> airlineList = new ArrayList<AirlineModel>();
        HashMap<String, List<AccessItemModel>> airlineItems = new HashMap<String, List<AccessItemModel>>();
        for (AccessItemModel accessItem : items) {
            AirlineModel airline = accessItem.getAirlineModel();
            // Items with no airline are left out of the picker entirely.
            if (airline == null) {
                continue;
            }
            // Keyed by objectId rather than by the model object, so two AirlineModel instances for
            // the same airline share one group, and airlineList keeps the first of them.
            if (!airlineItems.containsKey(airline.objectId)) {
                airlineList.add(airline);
                airlineItems.put(airline.objectId, new ArrayList<AccessItemModel>());
            }
            // Within each airline, items keep the order the query returned them in.
            airlineItems.get(airline.objectId).add(accessItem);
        }
        Collections.sort(airlineList, new Comparator<AirlineModel>() {
            public int compare(AirlineModel left, AirlineModel right) {
                // String.valueOf turns a null name into the text "null", so such an airline sorts
                // among the N names instead of failing the comparison.
                return String.valueOf(left.name).compareTo(String.valueOf(right.name));
            }
        });
        return new EliteStatusAdapter(this, airlineList, airlineItems);
    }
}
