/*
 * Binds a user's reviews to list rows using three lists that are kept aligned by position: the
 * review, its airport and its lounge. getView fills each row with the lounge name, a relative age
 * plus airport code, the review text and a zero-to-four star rating. It also wires a delete button
 * that confirms with the user, sets the review's Hidden field on the Parse server, and then drops
 * the same index from all three lists. After a deletion the adapter either refreshes itself or, if
 * no reviews remain, asks the owning fragment to show its empty state.
 */
package com.privetra.playstore.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.privetra.playstore.R;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.database.model.ReviewModel;
import com.privetra.playstore.fragment.ProfileReviewsFragment;
import com.privetra.playstore.utility.DateConvertor;
import com.privetra.playstore.widget.RobotoTextView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Rows reuse recycled views through a ViewHolder stored in the view tag, so every field bound here
 * must be set on each call or it keeps the previous row's content.
 */
public class UserReviewListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The three lists are stored as given, not copied, so removals made by the delete flow are
	 * seen by any other holder of these lists.
	 */
	private List<ReviewModel> mReviewList;
	/**
	 * Must hold at least as many entries as the review list and in the same order, because getView
	 * reads it at the review's position.
	 */
	private ArrayList<AirportModel> mAirportList;
	private ArrayList<LoungeModel> mLoungeList;
	/**
	 * Told through showEmpty when the last review has been deleted.
	 */
	private ProfileReviewsFragment mFragment;
	
	public UserReviewListAdapter(Context context, List<ReviewModel> list, ArrayList<LoungeModel> loungeList, ArrayList<AirportModel> airportList, ProfileReviewsFragment fragment) {
		super();
		mContext = context;
		mReviewList = list;
		mAirportList = airportList;
		mLoungeList = loungeList;
		mFragment = fragment;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.fragment_profile_reviews_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.mTextViewName = (RobotoTextView) view.findViewById(R.id.fragment_profile_review_item_name);
			holder.mTextViewDate = (RobotoTextView) view.findViewById(R.id.fragment_profile_review_item_date);
			holder.mTextViewText = (RobotoTextView) view.findViewById(R.id.fragment_profile_review_item_text);
			holder.mImageViewStarOne = (ImageView) view.findViewById(R.id.fragment_profile_review_item_star_one);
			holder.mImageViewStarTwo = (ImageView) view.findViewById(R.id.fragment_profile_review_item_star_two);
			holder.mImageViewStarThree = (ImageView) view.findViewById(R.id.fragment_profile_review_item_star_three);
			holder.mImageViewStarFour = (ImageView) view.findViewById(R.id.fragment_profile_review_item_star_four);
			holder.mButtonDelete = (Button) view.findViewById(R.id.fragment_profile_review_item_delete);
			view.setTag(holder);
		}
		// All three lists are read at the same index, while getCount counts only the review list,
		// so a shorter airport or lounge list throws here.
		final ReviewModel review = mReviewList.get(position);
		AirportModel airport = mAirportList.get(position);
		LoungeModel lounge = mLoungeList.get(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		// A row with a null review keeps whatever the recycled view showed. A review whose lounge
		// is not stored locally is shown without a lounge name.
		if (review != null) {
			if (lounge == null) {
				holder.mTextViewName.setText("");
			} else if (lounge.name != null) {
				holder.mTextViewName.setText(lounge.name);
			}
			if (review.content != null) {
				holder.mTextViewText.setText(review.content);
			}
			    // Days and hours come from integer division of the millisecond gap, so they round
			    // down. For example, a gap of 30 hours gives days 1 and shows the day form, a gap
			    // of 5 hours gives days 0 and shows "5" with the plural hours string, and a gap of
			    // 20 days falls through to an MM/dd/yyyy date. A gap under one hour yields 0
			    // hours, which also uses the plural string.
			    Calendar created = DateConvertor.stringToCalendar(review.createdAt, "EEE MMM dd HH:mm:ss zzz yyyy");
			    Calendar today = Calendar.getInstance();
			    long days = (today.getTimeInMillis() - created.getTimeInMillis()) / (24 * 60 * 60 * 1000);
			    long hours = (today.getTimeInMillis() - created.getTimeInMillis()) / (60 * 60 * 1000);
			    String date;
			    if (days < 1) {
			    	if (hours == 1) {
			    		date = hours + " " + mContext.getResources().getString(R.string.fragment_notification_item_hour);
			    	} else {
			    		date = hours + " " + mContext.getResources().getString(R.string.fragment_notification_item_hours);
			    	}
			    } else if (days < 15) {
			    	if (days == 1) {
			    		date = days + " " + mContext.getResources().getString(R.string.fragment_notification_item_day);
			    	} else {
			    		date = days + " " + mContext.getResources().getString(R.string.fragment_notification_item_days);
			    	}
			    } else {
			    	date = DateConvertor.calendarToString(created, "MM/dd/yyyy");
			    }
			    // Stays empty when there is no airport at this position; the NullPointerException
			    // is swallowed so the date is still shown, just without the airport suffix.
			    String iata = "";
			    try {
			    	iata = airport.iata;
			    } catch (NullPointerException ne) {}
			    // Only a non-empty code appends the "at" string and the IATA code after the age,
			    // for example "3 days" followed by the at-text and the code.
			    if (iata != null && iata.length() > 0) {
			    	date += " " + mContext.getResources().getString(R.string.fragment_notification_item_at) + " " + iata;
			    }
			    holder.mTextViewDate.setText(date);
			// Each rating from 0 to 4 lights that many stars in order. Any other value sets no
			// star, so the images left over from a recycled row stay as they were.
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
			// The listener captures this call's position and review. That stays correct because
			// removing a row triggers a refresh that rebinds every visible row with its new index.
			holder.mButtonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mContext).setMessage(R.string.fragment_review_item_review_remove_msg)
							.setPositiveButton(R.string.global_yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A non-cancelable progress dialog blocks further taps until
									// the fetch and save callbacks dismiss it.
									final ProgressDialog progress = new ProgressDialog(mContext);
									progress.setMessage("Deleting review");
									progress.setCanceledOnTouchOutside(false);
									progress.setCancelable(false);
									progress.show();
									// The review is fetched by its objectId and flagged Hidden
									// rather than deleted, so the server keeps the record.
									ParseQuery<ParseObject> reviewQuery = ParseQuery.getQuery("LBReview");
									reviewQuery.getInBackground(review.objectId, new GetCallback<ParseObject>() {
										@Override
										public void done(ParseObject object, ParseException e) {
											if (mContext != null) {
                                                if (e == null) {
                                                    object.put("Hidden", true);
                                                    object.saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(ParseException e) {
                                                            if (mContext != null) {
                                                                // The dialog is dismissed before checking the
                                                                // result, so the save callback dismisses it on both
                                                                // success and failure.
                                                                progress.dismiss();
                                                                if (e == null) {
                                                                    Toast.makeText(mContext, R.string.fragment_review_item_review_removed, Toast.LENGTH_LONG).show();
                                                                    // The local copy is marked hidden and saved so it
                                                                    // matches the server flag.
                                                                    review.hidden = true;
                                                                    review.save();
                                                                    // The same index is removed from all three lists to
                                                                    // keep them aligned for later getView calls.
                                                                    mReviewList.remove(position);
                                                                    mAirportList.remove(position);
                                                                    mLoungeList.remove(position);
                                                                    // When the list becomes empty, showEmpty is called
                                                                    // instead of notifyDataSetChanged.
                                                                    if (mReviewList.size() > 0) {
                                                                        notifyDataSetChanged();
                                                                    } else {
                                                                        mFragment.showEmpty();
                                                                    }
                                                                } else {
                                                                    Toast.makeText(mContext, R.string.fragment_review_item_review_remove_unable, Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // A failed fetch never reaches the save callback, so
                                                    // the progress dialog is dismissed here before the
                                                    // failure toast is shown.
                                                    progress.dismiss();
                                                    Toast.makeText(mContext, R.string.fragment_review_item_review_remove_unable, Toast.LENGTH_LONG).show();
                                                }
                                            }
										}
									});
								}
							}).setNegativeButton(R.string.global_no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			});
		}
		return view;
	}
	
	@Override
	public int getCount() {
		// Returns 0 when no review list was supplied.
		return mReviewList != null ? mReviewList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list itself is null; an index past the end throws.
		return mReviewList != null ? mReviewList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the review model's own id, and returns 0 when there is no list.
		return mReviewList != null ? mReviewList.get(position).getId(): 0;
	}
	
	/**
	 * Caches the row's child views so getView looks them up only once per inflated view; the four
	 * star images map one-to-one to rating steps.
	 */
	private class ViewHolder{
		RobotoTextView mTextViewName;
		RobotoTextView mTextViewDate;
		RobotoTextView mTextViewText;
		ImageView mImageViewStarOne;
		ImageView mImageViewStarTwo;
		ImageView mImageViewStarThree;
		ImageView mImageViewStarFour;
		Button mButtonDelete;
	}

}
