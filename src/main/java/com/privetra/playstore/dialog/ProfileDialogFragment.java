package com.privetra.playstore.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.playstore.R;
import com.privetra.playstore.adapter.ProfilePagerAdapter;

/**
 * The user's own profile: ProfilePagerAdapter with the photos and reviews pages. The pages are
 * child fragments of this dialog, so its view is made in onCreateView.
 */
public class ProfileDialogFragment extends DialogFragment {

    public static ProfileDialogFragment newInstance() {
        return new ProfileDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setTitle(R.string.fragment_trip_menu_profile);
        }
        View view = inflater.inflate(R.layout.dialog_profile, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.dialog_profile_pager);
        viewPager.setAdapter(new ProfilePagerAdapter(getChildFragmentManager(), getActivity()));
        return view;
    }
}
