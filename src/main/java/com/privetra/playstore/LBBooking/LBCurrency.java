/*
 * Picks currency codes for payments. It uses the default saved in Preferences, or else one taken
 * from the device locale, which is then saved so later calls return it.
 */
package com.privetra.playstore.LBBooking;

import com.privetra.playstore.PriveTraApplication;
import com.privetra.playstore.utility.Preferences;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class LBCurrency {
    public String currencyName = null;
    public String currencyCode = null;



    public String getDefaultCurrency() {
        Preferences preferences = new Preferences(PriveTraApplication.getContext());

       String savedCurrency = preferences.getDefaultPaymentCurrency();
        // An empty saved string counts as unset, so the first call writes the locale currency into
        // Preferences.
        if (savedCurrency == null || savedCurrency != null && savedCurrency.equals("")) {
            savedCurrency = getLocaleCurrency();
            setDefaultCurrency(savedCurrency);
        }
        return savedCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
       Preferences preferences = new Preferences(PriveTraApplication.getContext());
       preferences.setDefaultPaymenCurrency(defaultCurrency);
    }

    private String getLocaleCurrency() {
        Locale current = PriveTraApplication.getContext().getResources().getConfiguration().locale;
        // The ISO 3166 code for the United Kingdom is GB, so a "UK" country is rewritten before
        // the lookup.
        if(current.getCountry().equals("UK")) {
            current = new Locale(current.getLanguage(),"GB");
        }
        // Currency.getInstance throws IllegalArgumentException when the locale's country has no
        // supported currency, for example when the locale has no country.
        return Currency.getInstance(current).getCurrencyCode();
    }

    public List<String> prefferedCurrencies() {
        List<String> currencyList = new ArrayList<String>();

        // The list can hold duplicates: when the default and the locale currency are both "USD",
        // it is [USD, USD, USD].
        currencyList.add(getDefaultCurrency());
        currencyList.add(getLocaleCurrency());
        currencyList.add("USD");

        return  currencyList;
    }

    public Integer precisionForCurrency(String currencyCode) {
        Currency currency = Currency.getInstance(currencyCode);
        // Example: "USD" gives 2 and "JPY" gives 0. An unknown code throws
        // IllegalArgumentException.
        return currency.getDefaultFractionDigits();
    }


    public String currencyFromCountry(String countryString) {
        return "";
    }

    private boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
