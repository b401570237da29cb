/*
 * Shows one photo record full screen with its owner, its description and the current user's vote,
 * and lets the user vote the photo up or down. onCreate turns the "objectId" argument into an
 * unfetched LBImage object and builds two image option sets. onActivityCreated then shows the
 * progress container and calls renderView, which binds the views and calls loadData. loadData
 * fetches the record, marks any earlier vote, fills the owner row and starts the image download;
 * the download listener switches among the four state containers and, only after a successful
 * load, wires the vote buttons. Every background callback checks mRootView first, because
 * onDestroyView clears it.
 */
package com.privetra.playstore.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privetra.playstore.R;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.database.model.UserModel;
import com.privetra.playstore.dialog.ProfilePopupDialogFragment;
import com.privetra.playstore.task.TaskFragment;
import com.privetra.playstore.utility.Analytics;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.NetworkManager;
import com.privetra.playstore.utility.ViewState;
import com.privetra.playstore.widget.RobotoTextView;
import com.privetra.playstore.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewFragment extends TaskFragment {

    /**
     * Created in onCreate and used only to track upvotes; it stays null if the Analytics
     * constructor throws NameNotFoundException.
     */
    private Analytics mAnalytics;

    /**
     * Set in onCreateView and cleared in onDestroyView; a null value tells pending callbacks not
     * to touch any view.
     */
    private View mRootView;
    /**
     * Tag under which the owner's profile dialog is added to the fragment manager.
     */
    private String USER_POPUP = "user_popup";

    /**
     * Records which of the four containers was last made visible; null until the first show call.
     * Because the instance is retained, the value survives a configuration change and
     * onActivityCreated branches on it.
     */
    private ViewState mViewState = null;

    /**
     * Adds pinch zoom and panning to the photo view; a new attacher is created after each
     * successful bitmap load.
     */
    private PhotoViewAttacher mAttacher;

    /**
     * An LBImage that holds only the objectId from the arguments until loadData fetches it; it
     * stays null without arguments, and loadData then shows the empty container.
     */
    private ParseObject mParsePhoto;

    private PhotoView mImageViewPhoto;
    private RoundedImageView mImageViewUserPhoto;
    private RobotoTextView mTextViewUserName;
    private RobotoTextView mTextViewDescription;
    private ImageView mImageViewVoteUp;
    private ImageView mImageViewVoteDown;
    private ImageView mImageViewInstagram;

    /**
     * Row holding the owner's photo, name and description; hidden for Instagram photos and for
     * photos without a FullSizeUrl.
     */
    private LinearLayout mRLPhotoViewUser;

    /**
     * Options for the main photo: the no-photos placeholder on an empty URI or a failure, cached
     * in memory and on disc, shown without animation.
     */
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Same caching as the photo options, but it falls back to the plain profile placeholder for
     * the owner's icon.
     */
    private DisplayImageOptions mDisplayImageProfileOptions;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public PhotoViewFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // A retained instance keeps mParsePhoto, mViewState and the option sets across
        // configuration changes, so the fetch target is not lost when the activity is rebuilt.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            // Nothing is read from the saved bundle; the photo id comes only from the arguments
            // below.
            handleSavedInstanceState(savedInstanceState);
        }
        Bundle extras = getArguments();
        if (extras != null) {
            handleExtras(extras);
        }
        try {
            // Analytics needs the activity and the application; a NameNotFoundException is only
            // printed, which leaves mAnalytics null.
            mAnalytics = new Analytics(getActivity(), getActivity().getApplication());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Both option sets are built once here and reused for every displayImage call on this
        // fragment.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholder_profile_nophotos)
                .showImageOnFail(R.drawable.placeholder_profile_nophotos)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        mDisplayImageProfileOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholder_profile)
                .showImageOnFail(R.drawable.placeholder_profile)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        mRootView = inflater.inflate(R.layout.fragment_photo_view, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A first creation (null), a previous offline, content or loading state shows the progress
        // container, then binds the new views and starts loadData through renderView, which may
        // switch at once to the offline or empty container.
        if (mViewState == null || mViewState == ViewState.OFFLINE) {
            showProgress();
            renderView();
        } else if (mViewState == ViewState.CONTENT) {
            showProgress();
            renderView();
        } else if (mViewState == ViewState.PROGRESS) {
            showProgress();
            renderView();
        } else if (mViewState == ViewState.EMPTY) {
            // An EMPTY state only shows the empty container again: no views are bound and loadData
            // is not called.
            showEmpty();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root is the signal that every callback in loadData checks before it updates
        // a view.
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the fragment as visible to the user whenever state is saved; nothing is written to
        // outState here.
        setUserVisibleHint(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void handleSavedInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Builds a local LBImage whose only field is the objectId taken from the "objectId" argument;
     * a missing key gives a null id. The other fields arrive later through fetchInBackground in
     * loadData.
     */
    private void handleExtras(Bundle extras) {
        mParsePhoto = new ParseObject("LBImage");
        mParsePhoto.setObjectId(extras.getString("objectId"));
    }

    /**
     * Offline shows the offline container and stops. Online with no photo object shows the empty
     * container. Otherwise the record is fetched, and the rest of the screen is driven from the
     * fetch callback.
     */
    private void loadData() {
        if (NetworkManager.isOnline(getActivity())) {
            if (mParsePhoto == null) {
                showEmpty();
            } else {
                // The callback can arrive after the view is gone, so it checks mRootView before
                // doing anything; a fetch error shows the empty container.
                mParsePhoto.fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(final ParseObject photo, com.parse.ParseException e) {
                        if (mRootView != null) {
                            if (e == null) {
                                // Marks the current user's earlier vote. Each upvote entry is read
                                // as a JSON object and its objectId is compared, ignoring case,
                                // with the current user's id; a match presses the up button. The
                                // downvote scan runs afterwards, so a user listed in both arrays
                                // ends with the down button pressed. An entry that is not an
                                // object or has no objectId throws JSONException, which is
                                // printed, and the scan goes on to the next entry.
                                if (photo.getJSONArray("upvote") != null) {
                                    JSONArray voteArray = photo.getJSONArray("upvote");
                                    for (int i = 0; i < voteArray.length(); i++) {
                                        try {
                                            JSONObject jsonObject = voteArray.getJSONObject(i);
                                            if (jsonObject.getString("objectId").equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
                                                mImageViewVoteUp.setImageResource(R.drawable.btn_gallery_good_pressed);
                                                mImageViewVoteDown.setImageResource(R.drawable.btn_gallery_bad_normal);
                                                break;
                                            }
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                                if (photo.getJSONArray("downvote") != null) {
                                    JSONArray voteArray = photo.getJSONArray("downvote");
                                    for (int i = 0; i < voteArray.length(); i++) {
                                        try {
                                            JSONObject jsonObject = voteArray.getJSONObject(i);
                                            if (jsonObject.getString("objectId").equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
                                                mImageViewVoteUp.setImageResource(R.drawable.btn_gallery_good_normal);
                                                mImageViewVoteDown.setImageResource(R.drawable.btn_gallery_bad_pressed);
                                                break;
                                            }
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                                // Three cases: a photo with an InstagramId hides the owner row and
                                // shows the Instagram badge; a photo without FullSizeUrl hides the
                                // row; any other photo gets its description and owner filled in.
                                if (photo.getString("InstagramId") != null) {
                                    mRLPhotoViewUser.setVisibility(View.GONE);
                                    mImageViewInstagram.setVisibility(View.VISIBLE);
                                } else if (photo.getString("FullSizeUrl") == null) {
                                    mRLPhotoViewUser.setVisibility(View.GONE);
                                } else {
                                    if (photo.getString("Description") != null) {
                                        mTextViewDescription.setText(photo.getString("Description"));
                                    }
                                    // The owner pointer may not be fetched yet, but its objectId
                                    // is enough for the click listener, so the profile popup works
                                    // before the name and icon load.
                                    final ParseUser owner = photo.getParseUser("Owner");
                                    if (owner != null) {
                                        mImageViewUserPhoto.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Creates an instance of the profile dialog fragment and shows it
                                                ProfilePopupDialogFragment newFragment = ProfilePopupDialogFragment.newInstance(owner.getObjectId());
                                                newFragment.setTargetFragment(PhotoViewFragment.this, 0);
                                                newFragment.show(getActivity().getSupportFragmentManager(), USER_POPUP);
                                            }
                                        });
                                        // Fetches the owner only if its data is not already
                                        // present, then fills the name and icon; a null owner
                                        // hides both views.
                                        owner.fetchIfNeededInBackground(new GetCallback<ParseUser>() {
                                            @Override
                                            public void done(ParseUser owner, ParseException e) {
                                                if (mRootView != null) {
                                                    if (owner != null) {
                                                        UserModel.create(owner);
                                                        String firstName = owner.getString("firstName");
                                                        if (firstName == null) {
                                                            firstName = "";
                                                        }
                                                        // With a description present the name ends in a
                                                        // colon so that it reads as a caption prefix, for
                                                        // example first name "X" becomes "X:". A missing
                                                        // first name becomes "", which gives ":" alone or an
                                                        // empty label.
                                                        if (photo.getString("Description") != null) {
                                                            mTextViewUserName.setText(firstName + ":");
                                                        } else {
                                                            mTextViewUserName.setText(firstName);
                                                        }
                                                        mImageViewUserPhoto.setBorderWidth(0);
                                                        // Uses the ProfileIcon file URL when both the file
                                                        // and its URL exist; otherwise it sets the profile
                                                        // placeholder directly.
                                                        if (owner.getParseFile("ProfileIcon") != null && owner.getParseFile("ProfileIcon").getUrl() != null) {
                                                            mImageLoader.displayImage(owner.getParseFile("ProfileIcon").getUrl(), mImageViewUserPhoto, mDisplayImageProfileOptions);
                                                        } else {
                                                            mImageViewUserPhoto.setImageResource(R.drawable.placeholder_profile);
                                                        }
                                                    } else {
                                                        mTextViewUserName.setVisibility(View.GONE);
                                                        mImageViewUserPhoto.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                // The URL is FullSizeUrl when set, otherwise the URL of the
                                // "Image" file. The listener maps load events to containers:
                                // started to progress, failed or cancelled to empty, and completed
                                // with a bitmap to content.
                                mImageLoader.displayImage(
                                        photo.getString("FullSizeUrl") == null ? photo.getParseFile("Image").getUrl() : photo.getString("FullSizeUrl"),
                                        mImageViewPhoto,
                                        mDisplayImageOptions,
                                        new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                if (mRootView != null) {
                                                    showEmpty();
                                                }
                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {
                                                if (mRootView != null) {
                                                    showEmpty();
                                                }
                                            }

                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {
                                                if (mRootView != null) {
                                                    showProgress();
                                                }
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                // A completed load with a null bitmap changes
                                                // nothing, so the progress container stays up.
                                                if (mRootView != null && loadedImage != null) {
                                                    showContent();
                                                    // The options use SimpleBitmapDisplayer, which has
                                                    // no animation, so the 500 ms fade is applied here
                                                    // once the content container is visible.
                                                    FadeInBitmapDisplayer.animate((ImageView)view, 500);
                                                    mAttacher = new PhotoViewAttacher(mImageViewPhoto);

                                                    // The vote buttons get listeners only after a
                                                    // successful load, so taps made before then do
                                                    // nothing.
                                                    mImageViewVoteUp.setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            // The buttons switch to the voted look at once,
                                                            // before the server is contacted; a failed query
                                                            // sets the button back to normal.
                                                            mImageViewVoteUp.setImageResource(R.drawable.btn_gallery_good_pressed);
                                                            mImageViewVoteDown.setImageResource(R.drawable.btn_gallery_bad_normal);
                                                            // A current user without an email gets a toast and
                                                            // no server call.
                                                            if (ParseUser.getCurrentUser().getEmail() != null) {
                                                                // Queries LBImage by the photo's objectId instead of
                                                                // saving mParsePhoto, then applies the vote to each
                                                                // object the query returns.
                                                                ParseQuery<ParseObject> imageQuery = ParseQuery.getQuery("LBImage");
                                                                imageQuery.whereEqualTo("objectId", mParsePhoto.getObjectId());
                                                                imageQuery.findInBackground(new FindCallback<ParseObject>() {
                                                                    @Override
                                                                    public void done(List<ParseObject> objects, com.parse.ParseException e) {
                                                                        if (e == null) {
                                                                            for (ParseObject image : objects) {
                                                                                // Moves the current user from downvote to upvote in
                                                                                // one save, listed once however often they tap.
                                                                                // saveEventually queues the save and retries it when
                                                                                // the network is unavailable.
                                                                                image.addUnique("upvote", ParseUser.getCurrentUser());
                                                                                image.removeAll("downvote", Arrays.asList(ParseUser.getCurrentUser()));
                                                                                image.saveEventually();
                                                                                // Looks up the lounge through the image's "parent"
                                                                                // string and tracks a Vote action on the Image with
                                                                                // that lounge's airport; a JSONException from
                                                                                // tracking is only printed.
                                                                                LoungeModel lounge = LoungeModel.read(image.getString("parent"));
                                                                                try {
                                                                                    mAnalytics.trackContentAction("Vote", "Image", lounge.getAirport(), lounge, getView(), null);
                                                                                } catch (JSONException e1) {
                                                                                    e1.printStackTrace();
                                                                                }
                                                                            }
                                                                        } else {
                                                                            Logcat.e(e.getMessage());
                                                                            // Once the view is destroyed, no view is touched.
                                                                            if (mRootView == null) {
                                                                                return;
                                                                            }
                                                                            // Only the up button is set back to normal; the down
                                                                            // button keeps the normal image it got at the click.
                                                                            mImageViewVoteUp.setImageResource(R.drawable.btn_gallery_good_normal);
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                Toast.makeText(getActivity(), R.string.fragment_lounge_email_required, Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    });
                                                    // Mirrors the upvote handler with the arrays
                                                    // swapped: the user is added to downvote and removed
                                                    // from upvote, and no analytics event is sent.
                                                    mImageViewVoteDown.setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            mImageViewVoteUp.setImageResource(R.drawable.btn_gallery_good_normal);
                                                            mImageViewVoteDown.setImageResource(R.drawable.btn_gallery_bad_pressed);
                                                            if (ParseUser.getCurrentUser().getEmail() != null) {
                                                                ParseQuery<ParseObject> imageQuery = ParseQuery.getQuery("LBImage");
                                                                imageQuery.whereEqualTo("objectId", mParsePhoto.getObjectId());
                                                                imageQuery.findInBackground(new FindCallback<ParseObject>() {
                                                                    @Override
                                                                    public void done(List<ParseObject> objects, com.parse.ParseException e) {
                                                                        if (e == null) {
                                                                            for (ParseObject image : objects) {
                                                                                // One save adds the current user to downvote once,
                                                                                // however often they tap, and removes them from
                                                                                // upvote; saveEventually retries it once the network
                                                                                // is back.
                                                                                image.addUnique("downvote", ParseUser.getCurrentUser());
                                                                                image.removeAll("upvote", Arrays.asList(ParseUser.getCurrentUser()));
                                                                                image.saveEventually();
                                                                            }
                                                                        } else {
                                                                            Logcat.e(e.getMessage());
                                                                            if (mRootView == null) {
                                                                                return;
                                                                            }
                                                                            // On failure only the down button goes back to
                                                                            // normal.
                                                                            mImageViewVoteDown.setImageResource(R.drawable.btn_gallery_bad_normal);
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                Toast.makeText(getActivity(), R.string.fragment_lounge_email_required, Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                            } else {
                                // A fetch error leaves nothing to show, so the empty container
                                // replaces the progress view.
                                showEmpty();
                            }
                        }
                    }
                });
            }
        } else {
            showOffline();
        }
    }

    /**
     * Each show method looks up the four containers, makes exactly one of them visible and records
     * it in mViewState; it needs mRootView to be set, which is why the callbacks check it first.
     */
    private void showContent() {
        FrameLayout containerContent = (FrameLayout) mRootView.findViewById(R.id.container_content);
        FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
        FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.VISIBLE);
        containerProgress.setVisibility(View.GONE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.GONE);
        mViewState = ViewState.CONTENT;
    }

    private void showProgress() {
        FrameLayout containerContent = (FrameLayout)mRootView.findViewById(R.id.container_content);
        FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
        FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.GONE);
        containerProgress.setVisibility(View.VISIBLE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.GONE);
        mViewState = ViewState.PROGRESS;
    }

    private void showOffline() {
        FrameLayout containerContent = (FrameLayout)mRootView.findViewById(R.id.container_content);
        FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
        FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.GONE);
        containerProgress.setVisibility(View.GONE);
        containerOffline.setVisibility(View.VISIBLE);
        containerEmpty.setVisibility(View.GONE);
        mViewState = ViewState.OFFLINE;
    }

    private void showEmpty() {
        FrameLayout containerContent = (FrameLayout)mRootView.findViewById(R.id.container_content);
        FrameLayout containerProgress = (FrameLayout) mRootView.findViewById(R.id.container_progress);
        FrameLayout containerOffline = (FrameLayout) mRootView.findViewById(R.id.container_offline);
        FrameLayout containerEmpty = (FrameLayout) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.GONE);
        containerProgress.setVisibility(View.GONE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.VISIBLE);
        mViewState = ViewState.EMPTY;
    }

    /**
     * Binds every view field from the current root and only then calls loadData, whose callbacks
     * write to these fields. After a view is re-created, this is what points the fields at the new
     * layout.
     */
    private void renderView() {
        mRLPhotoViewUser = (LinearLayout) mRootView.findViewById(R.id.fragment_photo_view_user);
        mImageViewInstagram = (ImageView) mRootView.findViewById(R.id.fragment_photo_view_instagram);

        mImageViewPhoto = (PhotoView) mRootView.findViewById(R.id.fragment_photo_view_photo);

        mImageViewUserPhoto = (RoundedImageView) mRootView.findViewById(R.id.fragment_photo_view_user_photo);

        mTextViewUserName = (RobotoTextView) mRootView.findViewById(R.id.fragment_photo_view_user_name);

        mTextViewDescription = (RobotoTextView) mRootView.findViewById(R.id.fragment_photo_view_user_description);

        mImageViewVoteUp = (ImageView) mRootView.findViewById(R.id.fragment_photo_view_vote_up);

        mImageViewVoteDown = (ImageView) mRootView.findViewById(R.id.fragment_photo_view_vote_down);

        loadData();
    }
}
