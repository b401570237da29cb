/*
 * Supplies the credit-card query and the grouping for the shared picker in AccessItemsActivity,
 * which runs the query and shows the adapter built here.
 */
package com.privetra.playstore.activity;

import android.os.Bundle;
import android.widget.BaseExpandableListAdapter;

import com.privetra.playstore.R;
import com.privetra.playstore.adapter.CreditCardsAdapter;
import com.privetra.playstore.database.model.AccessItemModel;
import com.privetra.playstore.database.query.AccessItemReadWhereCreditCardQuery;
import com.privetra.playstore.database.query.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Credit card picker: the credit-card access items grouped by their Group (or by their own name
 * when they have none), one card per group.
 */
public class CreditCardsActivity extends AccessItemsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_credit_cards_title);
    }

    @Override
    protected Query createQuery() {
        return new AccessItemReadWhereCreditCardQuery();
    }

    @Override
    protected BaseExpandableListAdapter createAdapter(List<AccessItemModel> items) {
        List<String> groupList = new ArrayList<String>();
        HashMap<String, List<AccessItemModel>> groupItems = new HashMap<String, List<AccessItemModel>>();
        for (AccessItemModel accessItem : items) {
            // An item without a group forms a group named after itself; for example, a card named
            // "Gold" with no group gets its own "Gold" heading.
            String group = accessItem.group != null ? accessItem.group : accessItem.name;
            // groupList holds each key once, in first-seen order until the sort; items inside a
            // group keep the order the query returned them in.
            if (!groupItems.containsKey(group)) {
                groupList.add(group);
                groupItems.put(group, new ArrayList<AccessItemModel>());
            }
            groupItems.get(group).add(accessItem);
        }
        // Natural String order, so headings compare by character code and uppercase letters sort
        // before lowercase.
        Collections.sort(groupList);
        return new CreditCardsAdapter(this, groupList, groupItems);
    }
}
