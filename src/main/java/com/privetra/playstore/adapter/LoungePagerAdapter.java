/*
 * Supplies a three-page pager of lounge lists for one airport: accessible lounges, free lounges
 * and all lounges. getItem builds each LoungeListFragment with an argument bundle, and
 * instantiateItem records whichever fragment the FragmentManager ends up using. The getters and
 * setAmenityList work through those recorded references. The airport id is fixed at construction
 * and passed to every page, so a different airport needs a new adapter.
 */
package com.privetra.playstore.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.privetra.playstore.R;
import com.privetra.playstore.database.model.AmenityModel;
import com.privetra.playstore.fragment.LoungeListFragment;

import java.util.List;

public class LoungePagerAdapter extends FragmentPagerAdapter {

    // ------------------------------------------------------------------------
    // CONSTANTS
    // ------------------------------------------------------------------------

    private final int ITEMS_COUNT = 3;

    // ------------------------------------------------------------------------
    // PROPERTIES
    // ------------------------------------------------------------------------

    private LoungeListFragment mLoungeListAccessibleFragment;
    /**
     * These stay null until the page is instantiated. FragmentPagerAdapter calls getItem only when
     * its FragmentManager holds no fragment for that position, so instantiateItem keeps the
     * fragment it finds as well.
     */
    private LoungeListFragment mLoungeListFreeFragment;
    private LoungeListFragment mLoungeListAllFragment;

    // ------------------------------------------------------------------------
    // VARIABLES
    // ------------------------------------------------------------------------

    private Context mContext;
    /**
     * Airport whose lounges every page lists; copied into each page's argument bundle under the
     * key airportId.
     */
    private long mAirportId;

    //================================================================================
    // Constructor
    //================================================================================

    public LoungePagerAdapter(FragmentManager fm, Context context,
                              long airportId) {
        super(fm);

        mContext = context;
        mAirportId = airportId;
    }

    // ------------------------------------------------------------------------
    // GETTERS
    // ------------------------------------------------------------------------

    public LoungeListFragment getLoungeListAccessibleFragment() {
        return mLoungeListAccessibleFragment;
    }

    public LoungeListFragment getLoungeListFreeFragment() {
        return mLoungeListFreeFragment;
    }

    public LoungeListFragment getLoungeListAllFragment() {
        return mLoungeListAllFragment;
    }

    //================================================================================
    // Implementation
    //================================================================================

    @Override
    public Fragment getItem(int position) {
        // Each case creates a fresh fragment, stores it in the matching field and passes its
        // filter through setArguments, so the filter travels with the fragment when Android
        // recreates it.
        switch (position) {
            case 0:
                mLoungeListAccessibleFragment = new LoungeListFragment();

                Bundle args_1 = new Bundle();
                args_1.putLong("airportId", mAirportId);
                args_1.putBoolean("isAccessible", true);

                mLoungeListAccessibleFragment.setArguments(args_1);

                return mLoungeListAccessibleFragment;
            case 1:
                mLoungeListFreeFragment = new LoungeListFragment();

                Bundle args_2 = new Bundle();
                args_2.putLong("airportId", mAirportId);
                args_2.putBoolean("isFree", true);

                mLoungeListFreeFragment.setArguments(args_2);

                return mLoungeListFreeFragment;
            case 2:
                mLoungeListAllFragment = new LoungeListFragment();

                Bundle args_3 = new Bundle();
                // The all page gets only the airport id, with neither isAccessible nor isFree set.
                args_3.putLong("airportId", mAirportId);

                mLoungeListAllFragment.setArguments(args_3);

                return mLoungeListAllFragment;
            default:
                // Positions outside 0 to 2 fall back to the accessible list; with getCount fixed
                // at three the pager does not ask for them.
                mLoungeListAccessibleFragment = new LoungeListFragment();

                Bundle argsLast = new Bundle();
                argsLast.putLong("airportId", mAirportId);
                argsLast.putBoolean("isAccessible", true);

                mLoungeListAccessibleFragment.setArguments(argsLast);

                return mLoungeListAccessibleFragment;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either the fragment already held by the FragmentManager or the one getItem
        // just made; the cast holds because getItem only produces LoungeListFragment instances.
        LoungeListFragment fragment = (LoungeListFragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                mLoungeListAccessibleFragment = fragment;
                break;
            case 1:
                mLoungeListFreeFragment = fragment;
                break;
            case 2:
                mLoungeListAllFragment = fragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return ITEMS_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gets the accessible title and 1 the free title; every other position,
        // including 2, falls through to the all title below.
        switch (position) {
            case 0:
                return mContext.getString(R.string.fragment_lounges_select_accessible);
            case 1:
                return mContext.getString(R.string.fragment_lounges_select_free);
            default:
                break;
        }

        return mContext.getString(R.string.fragment_lounges_select_all);
    }

    /**
     * Set amenity list
     *
     * @param amenityList the amenity list to set
     */
    public void setAmenityList(List<AmenityModel> amenityList) {
        // A null list is ignored. The three calls run in order, so if the free fragment is still
        // null the accessible one has already been updated and the all one is skipped once the
        // exception is swallowed.
        if (amenityList != null) {
            try {
                mLoungeListAccessibleFragment.setAmenities(amenityList);
                mLoungeListFreeFragment.setAmenities(amenityList);
                mLoungeListAllFragment.setAmenities(amenityList);
            } catch (NullPointerException e) {
                // fragments not created yet
            }
        }
    }
}
