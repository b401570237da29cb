/*
 * Pairs a lounge with its bookable inventory, which starts as an empty list; lowestPriced only
 * sorts that list in place with LBInventoryComparator and returns nothing.
 */
package com.privetra.playstore.LBBooking;

import com.privetra.playstore.database.model.LoungeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LBBookingLounge {
    public List<LBInventoryItem> inventories;
    public LoungeModel lounge;

    public LBBookingLounge() {
        this.inventories = new ArrayList<LBInventoryItem>();
        this.lounge = null;
    }

    public void lowestPriced() {
        Collections.sort(this.inventories,new LBInventoryComparator());
    }
}
