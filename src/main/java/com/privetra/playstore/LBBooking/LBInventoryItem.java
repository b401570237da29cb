/*
 * Models a bookable inventory item built from a server dictionary, with a base price and optional
 * prices per currency. Cost lookup prefers the user's default currency from LBCurrency and falls
 * back to USD when that currency has no price or a negative one. getTotalCostForUnits computes the
 * amount, and formattedCostForUnits shows it with the symbol of the chosen currency.
 */
package com.privetra.playstore.LBBooking;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Map;

public class LBInventoryItem {
    /**
     * Used as the USD price only when the currencies map is absent.
     */
    public Integer price = null;
    public String description = null;
    public String type = null;
    public String objectId = null;
    /**
     * Keyed by currency code. A negative price marks that currency as not offered.
     */
    public Map<String,Integer> currencies = null;


    public String formattedCost() {
        return formattedCostForUnits(0);
    }


    public String getCurrency() {
        String currencyCode = new LBCurrency().getDefaultCurrency();
        // Here currencies must not be null.
        Integer currencyPrice = currencies.get(currencyCode);
        if(currencyPrice == null || currencyPrice != null && currencyPrice < 0) {
            currencyCode = "USD";
        }
        return currencyCode;
    }

    public String formattedCostForUnits(Integer units) {
        String currencyCode = getCurrency();
        Double totalCost = getTotalCostForUnits(units);
        NumberFormat currencyFormatter =  NumberFormat.getCurrencyInstance();
        currencyFormatter.setCurrency(Currency.getInstance(currencyCode));
        // whole amounts are shown without decimals
        if(totalCost - Math.ceil(totalCost) == 0) {
            currencyFormatter.setMaximumFractionDigits(0) ;
        }
        return currencyFormatter.format(totalCost);
    }

    public Double getTotalCostForUnits(Integer units) {
        String currencyCode = new LBCurrency().getDefaultCurrency();
        Integer currencyPrice = currencies != null ? currencies.get(currencyCode) : null;
        if(currencyPrice == null || currencyPrice != null && currencyPrice < 0) {
            currencyCode = "USD";
            if(currencies != null) {
                currencyPrice = currencies.get(currencyCode);
            }  else {
                currencyPrice = price;
            }
        }

        Double totalCost = null;
        // With no usable price the cost is 0.
        if (currencyPrice == null) {
            totalCost = new Double(0);
        }
        else {
            Double unitPrice = new Double(currencyPrice);

            // units counts extra units beyond the first: price 20 with units 2 gives 20 + 40 = 60,
            // and units 0 gives 20.
            totalCost = unitPrice + unitPrice * units;
        }
        return totalCost;
    }

    public static LBInventoryItem createFromDict(Map<String,Object> dict) {
        LBInventoryItem item = new LBInventoryItem();

        item.objectId = (String)dict.get("inventoryId");
        item.type = (String)dict.get("bookingType");
        item.description = (String)dict.get("Description");
        item.price = (Integer)dict.get("price");
        item.currencies = (Map<String,Integer>)dict.get("currencies");
        return item;
    }

    private boolean selected = false;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
