/*
 * Orders inventory items by ascending whole-number price; a null price throws NullPointerException
 * on unboxing.
 */
package com.privetra.playstore.LBBooking;

import java.util.Comparator;

public class LBInventoryComparator implements Comparator<LBInventoryItem>
{
    @Override
    public int compare(LBInventoryItem item1, LBInventoryItem item2)
    {
        return item1.price.intValue() > item2.price.intValue() ? 1 : (item1.price.intValue() < item2.price.intValue()) ? -1 : 0;

    }
}
