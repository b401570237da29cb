/*
 * Pages a list of bar codes in a view pager, building one PurchaseConfirmationBarCodeFragment per
 * entry through its newInstance factory. It also acts as an IconPagerAdapter, so a page indicator
 * can ask for an icon at each index.
 */
package com.privetra.playstore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.privetra.playstore.R;
import com.privetra.playstore.entity.BarCode;
import com.privetra.playstore.fragment.PurchaseConfirmationBarCodeFragment;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PurchaseConfirmationAdapter extends FragmentPagerAdapter implements IconPagerAdapter   {
    private List<BarCode> mList = new ArrayList<BarCode>();

    public PurchaseConfirmationAdapter(FragmentManager fm, List<BarCode> list) {
        super(fm);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Fragment getItem(int position) {
        BarCode barCode = mList.get(position);

        return PurchaseConfirmationBarCodeFragment.newInstance(barCode);
    }

    @Override
    public int getIconResId(int index) {
        BarCode barCode = mList.get(index);

        // An entry whose icon is null falls back to the launcher drawable, so every index in the
        // list yields a drawable resource id.
        return barCode.icon == null ? R.drawable.ab_ic_launcher : barCode.icon;
    }
}
