/*
 * Fills the rows of a lounge review list, pairing each review with the user at the same index of a
 * parallel list to show an avatar, a name, a relative age, four rating stars and vote buttons.
 * getView inflates or recycles a row, caches its child views in a ViewHolder kept as the view's
 * tag, and rebinds every field because a recycled row still carries the previous review's state.
 * When the signed-in Parse user wrote the review, the row shows a delete control: after a
 * confirmation, it fetches the LBReview object, sets its Hidden flag, saves it, and then drops the
 * row from both lists. Other users see good and sad buttons, which update the row at once and send
 * a vote of 1 or -1 to the addLoungeVote cloud function.
 */
package com.privetra.playstore.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privetra.playstore.R;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.database.model.ReviewModel;
import com.privetra.playstore.database.model.UserModel;
import com.privetra.playstore.dialog.ProfilePopupDialogFragment;
import com.privetra.playstore.utility.Analytics;
import com.privetra.playstore.utility.DateConvertor;
import com.privetra.playstore.widget.RobotoTextView;
import com.privetra.playstore.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ReviewListAdapter extends BaseAdapter {

    /**
     * Tag used when showing the profile popup dialog through mFragmentManager.
     */
    private final String USER_POPUP = "user_popup";
    private Context mContext;
    /**
     * mReviewList and mUserList are index-aligned: getView reads both at the same position, and
     * the delete path removes the same position from both so that they stay paired.
     */
    private List<ReviewModel> mReviewList;
    private List<UserModel> mUserList;
    private FragmentManager mFragmentManager;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mDisplayImageOptions;
    private LoungeModel mLounge;
    /**
     * Left null if the Analytics constructor throws NameNotFoundException, because that exception
     * is only printed.
     */
    private Analytics mAnalytics;
    /**
     * Not used for layout here; it is only passed to the analytics call made after a good vote.
     */
    private View mView;

    /**
     * The context is taken as an Activity because getApplication is needed for analytics, and the
     * delete callback later casts mContext back to Activity to set a result and to finish it.
     */
    public ReviewListAdapter(Activity context, List<ReviewModel> reviewList, List<UserModel> userList, FragmentManager fragmentManager, LoungeModel lounge, View view) {
        mContext = context;
        mReviewList = reviewList;
        mUserList = userList;
        mFragmentManager = fragmentManager;
        try {
            mAnalytics = new Analytics(context, context.getApplication());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mLounge = lounge;
        mView = view;
        // Shared by every row: the profile placeholder shows for an empty URI or a failed load,
        // and loaded avatars are cached in memory and on disk, so scrolling back to a row does not
        // fetch the image again.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholder_profile)
                .showImageOnFail(R.drawable.placeholder_profile)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public int getCount() {
        // A null review list reports zero rows, so a ListView can be given this adapter before any
        // data exists.
        return mReviewList != null ? mReviewList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mReviewList != null ? mReviewList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the review model's own id rather than from the position, and they fall
        // back to 0 only when the list is null.
        return mReviewList != null ? mReviewList.get(position).getId() : 0;
    }

    /**
     * Holds each row's child views so that findViewById runs once per inflated row rather than on
     * every bind.
     */
    private class ViewHolder {
        RoundedImageView mRoundedImageViewImage;
        RobotoTextView mTextViewName;
        RobotoTextView mTextViewDate;
        RobotoTextView mTextViewText;
        ImageView mImageViewStarOne;
        ImageView mImageViewStarTwo;
        ImageView mImageViewStarThree;
        ImageView mImageViewStarFour;
        Button mButtonReviewGood;
        Button mButtonReviewSad;
        RelativeLayout mRLRate;
        RelativeLayout mRLDelete;
        Button mButtonDelete;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Only a fresh inflation creates a holder; a recycled convertView already carries its
        // holder as the tag, which is read back a few lines below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_reviews_item, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.mRoundedImageViewImage = (RoundedImageView) view.findViewById(R.id.fragment_review_item_image);
            holder.mTextViewName = (RobotoTextView) view.findViewById(R.id.fragment_review_item_name);
            holder.mTextViewDate = (RobotoTextView) view.findViewById(R.id.fragment_review_item_date);
            holder.mTextViewText = (RobotoTextView) view.findViewById(R.id.fragment_review_item_text);
            holder.mImageViewStarOne = (ImageView) view.findViewById(R.id.fragment_review_item_star_one);
            holder.mImageViewStarTwo = (ImageView) view.findViewById(R.id.fragment_review_item_star_two);
            holder.mImageViewStarThree = (ImageView) view.findViewById(R.id.fragment_review_item_star_three);
            holder.mImageViewStarFour = (ImageView) view.findViewById(R.id.fragment_review_item_star_four);
            holder.mButtonReviewGood = (Button) view.findViewById(R.id.fragment_review_item_review_good);
            holder.mButtonReviewSad = (Button) view.findViewById(R.id.fragment_review_item_review_sad);
            holder.mRLRate = (RelativeLayout)  view.findViewById(R.id.fragment_review_item_layout_rate);
            holder.mRLDelete = (RelativeLayout)  view.findViewById(R.id.fragment_review_item_layout_delete);
            holder.mButtonDelete = (Button)  view.findViewById(R.id.fragment_review_item_review_delete);
            view.setTag(holder);
        }

        // Both lists are read at the same index, so the user list must be at least as long as the
        // review list or this throws.
        final ReviewModel review = mReviewList.get(position);
        final UserModel user = mUserList.get(position);
        final ViewHolder holder = (ViewHolder) view.getTag();

        // Resets the avatar before any asynchronous image load starts, so a recycled row does not
        // briefly show the previous reviewer's picture.
        holder.mRoundedImageViewImage.setImageResource(R.drawable.placeholder_profile);
        if (review != null) {
            holder.mRoundedImageViewImage.setImageResource(R.drawable.placeholder_profile);
            holder.mTextViewText.setText(review.content);
            // voteWith 1 highlights the good button and -1 the sad one. Any other value shows
            // neither, whatever the recycled row had.
            holder.mButtonReviewGood.setBackgroundResource(R.drawable.btn_reviews_good_normal);
            holder.mButtonReviewSad.setBackgroundResource(R.drawable.btn_reviews_sad_normal);
            if (review.voteWith == 1) {
                holder.mButtonReviewGood.setBackgroundResource(R.drawable.btn_reviews_good_pressed);
                holder.mButtonReviewSad.setBackgroundResource(R.drawable.btn_reviews_sad_normal);
            }
            if (review.voteWith == -1) {
                holder.mButtonReviewGood.setBackgroundResource(R.drawable.btn_reviews_good_normal);
                holder.mButtonReviewSad.setBackgroundResource(R.drawable.btn_reviews_sad_pressed);
            }
    try {
        // When the signed-in user wrote this review, the avatar and name come from the live
        // ParseUser (the "ProfileIcon" file and "firstName"), not from the user list. A
        // NullPointerException anywhere in this block, for example from a null profileIcon, is
        // caught and ignored, and the row then keeps the placeholder and whatever name had already
        // been set.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null && ParseUser.getCurrentUser().getObjectId().equalsIgnoreCase(review.user)) {
            ParseUser parseUser = ParseUser.getCurrentUser();
            if(parseUser.getParseFile("ProfileIcon") == null) {
                holder.mRoundedImageViewImage.setImageResource(R.drawable.placeholder_profile);
            } else {
                mImageLoader.displayImage(parseUser.getParseFile("ProfileIcon").getUrl(), holder.mRoundedImageViewImage, mDisplayImageOptions);
            }
            holder.mTextViewName.setText(parseUser.getString("firstName"));
        } else {
            holder.mTextViewName.setText(user.firstName);
            holder.mRoundedImageViewImage.setImageResource(R.drawable.placeholder_profile);
            // An empty profileIcon string means there is no picture, so the placeholder stays; any
            // other value is loaded as a URL with the shared display options.
            if (user.profileIcon.length() == 0) {
                holder.mRoundedImageViewImage.setImageResource(R.drawable.placeholder_profile);
            } else {
                mImageLoader.displayImage(user.profileIcon, holder.mRoundedImageViewImage, mDisplayImageOptions);
            }
        }
    } catch(NullPointerException e) {}

            // Tapping the avatar opens the reviewer's profile popup, keyed by review.user. Nothing
            // happens if the user entry at this position is null.
            holder.mRoundedImageViewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(user != null) {
                        ProfilePopupDialogFragment newFragment = ProfilePopupDialogFragment.newInstance(review.user);
                        newFragment.show(mFragmentManager, USER_POPUP);
                    }
                }
            });

            // createdAt must match this pattern or the date fields below cannot be computed. The
            // age is then measured against the current time.
            Calendar created = DateConvertor.stringToCalendar(review.createdAt, "EEE MMM dd HH:mm:ss zzz yyyy");
            Calendar today = Calendar.getInstance();

            // Integer division truncates both values. For example, a review 30 hours old gives
            // days = 1 and hours = 30, and one 50 minutes old gives days = 0 and hours = 0. The
            // day divisor, 86,400,000, fits in an int.
            long days = (today.getTimeInMillis() - created.getTimeInMillis()) / (1000 * 60 * 60 * 24);
            long hours = (today.getTimeInMillis() - created.getTimeInMillis()) / (1000 * 60 * 60);

            // Under one day the row shows hours, with the singular word only when hours is exactly
            // 1, so the 50-minute case reads "0" followed by the plural word.
            if (days < 1) {
                if (hours == 1) {
                    holder.mTextViewDate.setText(hours + " " + mContext.getResources().getString(R.string.fragment_notification_item_hour));
                } else {
                    holder.mTextViewDate.setText(hours + " " + mContext.getResources().getString(R.string.fragment_notification_item_hours));
                }
            } else if (days < 15) {
                if (days == 1) {
                    holder.mTextViewDate.setText(days + " " + mContext.getResources().getString(R.string.fragment_notification_item_day));
                } else {
                    holder.mTextViewDate.setText(days + " " + mContext.getResources().getString(R.string.fragment_notification_item_days));
                }
            } else {
                // At 15 days or more the row shows the creation date in month/day/year form
                // instead of a relative age.
                holder.mTextViewDate.setText(DateConvertor.calendarToString(created, "MM/dd/yyyy"));
            }

            // A rating from 0 to 4 lights that many of the four stars from the left, for example 2
            // selects stars one and two. Any other value matches no case and leaves the star
            // images as the recycled row had them.
            switch (review.rating) {
                case 0:
                    holder.mImageViewStarOne.setImageResource(R.drawable.icn_loungedetail_rating_normal);
                    holder.mImageViewStarTwo.setImageResource(R.drawable.icn_loungedetail_rating_normal);
                    holder.mImageViewStarThree.setImageResource(R.drawable.icn_loungedetail_rating_normal);
                    holder.mImageViewStarFour.setImageResource(R.drawable.icn_loungedetail_rating_normal);
                    break;
                case 1:
                    holder.mImageViewStarOne.setImageResource(R.drawable.icn_loungedetail_rating_selected);
                    holder.mImageViewStarTwo.setImageResource(R.drawable.icn_loungedetail_rating_normal);
                    holder.mImageViewStarThree.setImageResource(R.drawable.icn_loungedetail_rating_normal);
                    holder.mImageViewStarFour.setImageResource(R.drawable.icn_loungedetail_rating_normal);
                    break;
                case 2:
                    holder.mImageViewStarOne.setImageResource(R.drawable.icn_loungedetail_rating_selected);
                    holder.mImageViewStarTwo.setImageResource(R.drawable.icn_loungedetail_rating_selected);
                    holder.mImageViewStarThree.setImageResource(R.drawable.icn_loungedetail_rating_normal);
                    holder.mImageViewStarFour.setImageResource(R.drawable.icn_loungedetail_rating_normal);
                    break;
                case 3:
                    holder.mImageViewStarOne.setImageResource(R.drawable.icn_loungedetail_rating_selected);
                    holder.mImageViewStarTwo.setImageResource(R.drawable.icn_loungedetail_rating_selected);
                    holder.mImageViewStarThree.setImageResource(R.drawable.icn_loungedetail_rating_selected);
                    holder.mImageViewStarFour.setImageResource(R.drawable.icn_loungedetail_rating_normal);
                    break;
                case 4:
                    holder.mImageViewStarOne.setImageResource(R.drawable.icn_loungedetail_rating_selected);
                    holder.mImageViewStarTwo.setImageResource(R.drawable.icn_loungedetail_rating_selected);
                    holder.mImageViewStarThree.setImageResource(R.drawable.icn_loungedetail_rating_selected);
                    holder.mImageViewStarFour.setImageResource(R.drawable.icn_loungedetail_rating_selected);
                    break;
            }
        }

        /* Set listeners */
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null
                && review.user != null && ParseUser.getCurrentUser().getObjectId().equalsIgnoreCase(review.user)) {
            // Only the review's author sees the delete control in place of the vote buttons. Both
            // visibilities are set explicitly because the row may be recycled from the other kind.
            holder.mRLRate.setVisibility(View.GONE);
            holder.mRLDelete.setVisibility(View.VISIBLE);

            // Deleting asks for a yes/no confirmation first; the work happens only on the positive
            // button.
            holder.mButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mContext)
                            .setMessage(R.string.fragment_review_item_review_remove_msg)
                            .setPositiveButton(R.string.global_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The progress dialog cannot be cancelled, so the user stays
                                    // blocked until the fetch or the save reports back, and every
                                    // outcome dismisses it.
                                    final ProgressDialog progress = new ProgressDialog(mContext);
                                    progress.setMessage("Deleting review");
                                    progress.setCanceledOnTouchOutside(false);
                                    progress.setCancelable(false);
                                    progress.show();
                                    // Deleting a review.
                                    ParseQuery<ParseObject> reviewQuery = ParseQuery.getQuery("LBReview");
                                    // The review is hidden rather than deleted: the server object
                                    // is fetched by its objectId, its "Hidden" field is set to
                                    // true, and it is saved back, all in background callbacks.
                                    reviewQuery.getInBackground(review.objectId, new GetCallback<ParseObject>() {
                                        public void done(ParseObject object, ParseException e) {
                                            if(mContext != null) {
                                                if(e == null) {
                                                    object.put("Hidden", true);
                                                    object.saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            if (mContext != null) {
                                                                progress.dismiss();
                                                                if (e == null) {
                                                                    Toast.makeText(mContext, R.string.fragment_review_item_review_removed, Toast.LENGTH_LONG).show();
                                                                    // An OK result lets the activity that launched this
                                                                    // screen know that its review data changed.
                                                                    Intent returnIntent = new Intent();
                                                                    ((Activity) mContext).setResult(Activity.RESULT_OK, returnIntent);
                                                                    // Mirrors the server change in the local ReviewModel
                                                                    // and saves it, so locally stored data also treats
                                                                    // the review as hidden.
                                                                    review.hidden = true;
                                                                    review.save();
                                                                    // Uses the position captured when the row was bound,
                                                                    // and removes the same index from both lists to keep
                                                                    // reviews and users paired.
                                                                    mReviewList.remove(position);
                                                                    mUserList.remove(position);
                                                                    // When the last review is removed, the activity
                                                                    // closes rather than showing an empty list.
                                                                    if (mReviewList.size() > 0) {
                                                                        notifyDataSetChanged();
                                                                    } else {
                                                                        ((Activity) mContext).finish();
                                                                    }
                                                                } else {
                                                                    Toast.makeText(mContext, R.string.fragment_review_item_review_remove_unable, Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // A failed fetch ends here without saving anything:
                                                    // the progress dialog is dismissed and the
                                                    // removal-failed message is shown.
                                                    progress.dismiss();
                                                    Toast.makeText(mContext, R.string.fragment_review_item_review_remove_unable, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    });

                                }
                            })
                            .setNegativeButton(R.string.global_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });

        } else {
            // Anyone who is not the author, including a viewer with no signed-in user, gets the
            // vote buttons and no delete control.
            holder.mRLRate.setVisibility(View.VISIBLE);
            holder.mRLDelete.setVisibility(View.GONE);
            holder.mButtonReviewGood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button backgrounds and the local vote change at once, before the server
                    // answers, and they are not rolled back if the cloud call fails.
                    holder.mButtonReviewGood.setBackgroundResource(R.drawable.btn_reviews_good_pressed);
                    holder.mButtonReviewSad.setBackgroundResource(R.drawable.btn_reviews_sad_normal);
                    review.voteWith(true);

                    // The cloud function receives the review id, the voter's id and a value of 1.
                    // Because getCurrentUser is dereferenced here, a tap requires a signed-in
                    // user.
                    Map<String, Object> params = new HashMap<>();
                    params.put("reviewId", review.objectId);
                    params.put("userId", ParseUser.getCurrentUser().getObjectId());
                    params.put("voteValue", 1);
                    ParseCloud.callFunctionInBackground("addLoungeVote", params, new FunctionCallback<ParseObject>() {
                        public void done(ParseObject result, com.parse.ParseException e) {
                            if(mContext != null) {
                                try {
                                    // A "Vote" analytics event is recorded once the cloud call
                                    // returns, whether it succeeded or failed, since the error
                                    // argument is not checked. A JSONException from the tracking
                                    // call is only printed.
                                    mAnalytics.trackContentAction("Vote", "Image", mLounge.getAirport(), mLounge, mView, null);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });

            holder.mButtonReviewSad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirrors the good vote with the sad button highlighted, a local
                    // voteWith(false), and a voteValue of -1.
                    holder.mButtonReviewGood.setBackgroundResource(R.drawable.btn_reviews_good_normal);
                    holder.mButtonReviewSad.setBackgroundResource(R.drawable.btn_reviews_sad_pressed);
                    review.voteWith(false);

                    Map<String, Object> params = new HashMap<>();
                    params.put("reviewId", review.objectId);
                    params.put("userId", ParseUser.getCurrentUser().getObjectId());
                    params.put("voteValue", -1);
                    // Unlike the good vote, this callback records no analytics event and ignores
                    // both the result and any error.
                    ParseCloud.callFunctionInBackground("addLoungeVote", params, new FunctionCallback<ParseObject>() {
                        public void done(ParseObject result, com.parse.ParseException e) {
                            if(mContext != null) {

                            }
                        }
                    });
                }
            });
        }

        // Returns the same row view that was bound above, whether it was newly inflated or
        // recycled.
        return view;
    }

}
