/*
 * Supplies the two pages of a profile view pager: a photos page and a reviews page, each a freshly
 * built fragment given a "name" argument, with tab titles read from string resources through the
 * stored context. getItem remembers the fragment it last built for each page in a field so that
 * the two getters can hand it to callers. getCount fixes the page count at two, and any position
 * other than 1 is handled like position 0 in both getItem and getPageTitle.
 */
package com.privetra.playstore.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.privetra.playstore.R;
import com.privetra.playstore.fragment.ProfilePhotosFragment;
import com.privetra.playstore.fragment.ProfileReviewsFragment;

public class ProfilePagerAdapter extends FragmentPagerAdapter {
    private final int ITEMS_COUNT = 2;
    /**
     * Assigned by getItem for position 0 and for the default branch; it stays null until the pager
     * has asked for the photos page at least once.
     */
    private ProfilePhotosFragment mProfilePhotosFragment;
    private ProfileReviewsFragment mProfileReviewsFragment;
    private Context mContext;

    public ProfilePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    /**
     * Returns whichever photos fragment getItem created most recently, or null if it has not built
     * one yet; the reviews getter below follows the same rule for position 1.
     */
    public ProfilePhotosFragment getProfilePhotosFragment() {
        return mProfilePhotosFragment;
    }

    public ProfileReviewsFragment getProfileReviewsFragment() {
        return mProfileReviewsFragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                mProfilePhotosFragment = new ProfilePhotosFragment();
                Bundle profilePhotos = new Bundle();
                profilePhotos.putString("name", "example");
                mProfilePhotosFragment.setArguments(profilePhotos);
                fragment = mProfilePhotosFragment;
                break;
            case 1:
                mProfileReviewsFragment = new ProfileReviewsFragment();
                Bundle reviewArgs = new Bundle();
                reviewArgs.putString("name", "example");
                mProfileReviewsFragment.setArguments(reviewArgs);
                fragment = mProfileReviewsFragment;
                break;
            // Positions outside 0 and 1 build another photos page, so this method never returns
            // null.
            default:
                mProfilePhotosFragment = new ProfilePhotosFragment();
                Bundle profilePhotosDefault = new Bundle();
                profilePhotosDefault.putString("name", "example");
                mProfilePhotosFragment.setArguments(profilePhotosDefault);
                fragment = mProfilePhotosFragment;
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
        CharSequence pageTitle = null;
        switch (position) {
            case 0:
                pageTitle = mContext.getString(R.string.fragment_profile_photos);
                break;
            case 1:
                pageTitle = mContext.getString(R.string.fragment_profile_reviews);
                break;
            // Falls back to the photos title for out-of-range positions, which keeps the titles
            // consistent with getItem's default branch.
            default:
                pageTitle = mContext.getString(R.string.fragment_profile_photos);
        }

        return pageTitle;
    }
}
