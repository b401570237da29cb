/*
 * Shows the signed-in user's LBImage rows that are not marked hidden as a grid of thumbnails.
 * onActivityCreated starts loadData, which queries the Parse server in the background. The
 * callback turns each row into one image URL and passes the list to renderView, which builds an
 * adapter whose cells are filled by Universal Image Loader. mRootView is the only state shared
 * across these steps: it is set in onCreateView and cleared in onDestroyView, and the callback
 * checks it so that a result arriving after the view is gone is dropped.
 */
package com.privetra.playstore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.privetra.playstore.R;
import com.privetra.playstore.task.TaskFragment;
import com.privetra.playstore.utility.Logcat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Photos page of the profile (ProfilePagerAdapter): the user's own LBImage rows as a grid of
 * thumbnails.
 */
public class ProfilePhotosFragment extends TaskFragment {

    /**
     * Null whenever no view exists, so it also tells the asynchronous query callback whether there
     * is still a grid to fill.
     */
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_profile_photos, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    private void loadData() {
        ParseUser user = ParseUser.getCurrentUser();
        // A user not yet saved on the server owns no photos.
        if (user == null || user.getObjectId() == null) {
            return;
        }
        // Hidden is compared against true, so rows whose Hidden is false or unset both pass the
        // filter.
        ParseQuery.getQuery("LBImage")
                .whereEqualTo("Owner", user)
                .whereNotEqualTo("Hidden", true)
                .findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        // On a failed query the grid never gets an adapter or its empty view, and
                        // only the log records the error.
                        if (e != null) {
                            Logcat.e(e.getMessage());
                        } else if (mRootView != null) {
                            List<String> urls = new ArrayList<String>();
                            for (ParseObject image : objects) {
                                // The URL is chosen in this order: ThumbnailUrl, then FullSizeUrl,
                                // then the URL of the attached Image file.
                                String url = image.getString("ThumbnailUrl") != null ? image.getString("ThumbnailUrl") : image.getString("FullSizeUrl");
                                if (url == null && image.getParseFile("Image") != null) {
                                    url = image.getParseFile("Image").getUrl();
                                }
                                // The URL is added even if it is still null, so every returned row
                                // takes one cell.
                                urls.add(url);
                            }
                            renderView(urls);
                        }
                    }
                });
    }

    private void renderView(List<String> urls) {
        // Each cell is as tall as a third of the screen width, so a 1080 px wide screen gives 360
        // px cells.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView gridView = (GridView) mRootView.findViewById(R.id.fragment_profile_photos_grid);
        // The empty view is set here, once the query has answered, so it is not shown while the
        // photos are loading.
        gridView.setEmptyView(mRootView.findViewById(R.id.fragment_profile_photos_empty));
        // Resource id 0 is never inflated, because getView builds its own ImageView.
        gridView.setAdapter(new ArrayAdapter<String>(getActivity(), 0, urls) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell already has its size and crop mode, so only a newly created
                // ImageView gets them.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                ImageLoader.getInstance().displayImage(getItem(position), imageView);
                return imageView;
            }
        });
    }
}
