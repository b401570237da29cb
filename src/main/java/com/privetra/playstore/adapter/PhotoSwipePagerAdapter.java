package com.privetra.playstore.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.privetra.playstore.fragment.PhotoViewFragment;

import java.util.List;

/**
 * Shows one PhotoViewFragment per photo id. The list is held by reference, so removeItem also
 * shrinks the caller's list.
 */
public class PhotoSwipePagerAdapter extends FragmentPagerAdapter {

    private List<String> mPhotoIdList;


    public PhotoSwipePagerAdapter(FragmentManager fm, List<String> photoIdList) {
        super(fm);
        this.mPhotoIdList = photoIdList;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets its photo id under the "objectId" argument key.
        Bundle extras = new Bundle();
        extras.putString("objectId", mPhotoIdList.get(position));
        PhotoViewFragment photoViewFragment = new PhotoViewFragment();
        photoViewFragment.setArguments(extras);
        return photoViewFragment;
    }

    @Override
    public int getCount() {
        return mPhotoIdList != null ? mPhotoIdList.size() : 0;
    }

    /**
     * Pages are kept under their photo's id rather than their position, and a page moves with its
     * photo, so removeItem drops the removed photo's page and not the last one.
     */
    @Override
    public long getItemId(int position) {
        return mPhotoIdList.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        int position = mPhotoIdList.indexOf(((Fragment) object).getArguments().getString("objectId"));
        return position >= 0 ? position : POSITION_NONE;
    }

    /**
     * The index is the pager position. Removing first and then notifying keeps getCount in step
     * with the list the pager reads.
     */
    public void removeItem(int position){
        mPhotoIdList.remove(position);
        notifyDataSetChanged();
    }
}
