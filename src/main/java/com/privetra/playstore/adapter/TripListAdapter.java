package com.privetra.playstore.adapter;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetra.playstore.PriveTraApplication;
import com.privetra.playstore.R;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.dialog.SelectTravelClassDialogFragment;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.widget.RobotoTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p><b>Adapter for the Trip List</b></p>
 * <p>TripListAdapter is a data adapter for showing {@code Trip} entries in a ListView.</p>
 * <pre>
 * It works with two lists of data: {@code List<AirportModel>} (via ArrayList)
 * and {@code List<Integer>} which holds the travel class of each airport.
 * </pre>
 * See {@link SelectTravelClassDialogFragment} for further information.
 * <p><i>Note: Class list has same elements as the used airport list.
 * It is assumed that {@code mAirportList.size() == mClassList.size()}</i></p>
 *
 * @see AirportModel
 * @see SelectTravelClassDialogFragment
 */
public class TripListAdapter extends BaseAdapter {

    /**
     * Returned by getItemId when the position is outside the airport list or the item has no id.
     */
    @SuppressWarnings("unused")
    public static final int INVALID_ID = -1;
    /**
     * Travel class codes stored in mClassList. getView maps each of the four to a label, and
     * insert gives new rows ECONOMY.
     */
    @SuppressWarnings("unused")
    public static final int BUSINESS = 100;
    @SuppressWarnings("unused")
    public static final int ECONOMY = 200;
    @SuppressWarnings("unused")
    public static final int PREMIUM_ECONOMY = 300;
    @SuppressWarnings("unused")
    public static final int FIRST = 400;

    private static final String SELECT_CLASS = "select_class";

    /**
     * Single-slot undo buffer filled by remove and read by cancelRemove, so only the latest
     * removal can be restored.
     */
    private AirportModel mTempAirport;
    private int mTempClass;
    private int mTempPosition;

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mDisplayImageOptions;

    private Context mContext;
	private Fragment mTargetFragment;
	private List<AirportModel> mAirportList;
	private List<Integer> mClassList;

	public TripListAdapter(Fragment target, Context context) {
		mTargetFragment = target;
		mContext = context;
		mAirportList = new ArrayList<>();
		mClassList = new ArrayList<>();
		// The placeholder colour is shown for an empty URI and for a failed load. Loaded images
		// are cached in memory and on disc.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.color.fragment_trip_item_placeholder)
				.showImageOnFail(R.color.fragment_trip_item_placeholder)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}
	
	/**
	 * Both lists are kept by reference, not copied, so swap, remove and insert change the caller's
	 * lists. They must be the same length because getView reads mClassList at the same position as
	 * the airport.
	 */
	public void setCurrentTrip(List<AirportModel> list, List<Integer> classes) {
		mAirportList = list;
		mClassList = classes;
		notifyDatasetChangedOnUIThread();
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
		    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    view = inflater.inflate(R.layout.fragment_trip_item, parent, false);
		    ViewHolder holder = new ViewHolder();
		    holder.mImageViewBackground = (ImageView) view.findViewById(R.id.fragment_trip_item_bg);
		    holder.mTextViewShotcut = (RobotoTextView) view.findViewById(R.id.fragment_trip_item_shortcut);
		    holder.mTextViewName = (TextView) view.findViewById(R.id.fragment_trip_item_name);
		    holder.mTextViewTravelClass = (TextView) view.findViewById(R.id.fragment_trip_item_class);
		    holder.mTextViewDistance = (TextView) view.findViewById(R.id.fragment_trip_item_distance);
		    holder.mViewLineUp = view.findViewById(R.id.fragment_trip_item_line_up);
		    holder.mViewLineMiddle = view.findViewById(R.id.fragment_trip_item_line_middle);
		    holder.mViewLineDown = view.findViewById(R.id.fragment_trip_item_line_down);
		    view.setTag(holder);
		}

        final AirportModel airport = mAirportList.get(position);
		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.mAirport = airport;

        if (airport != null) {
            // Reset to the placeholder before any load so a recycled row does not keep the
            // previous airport's image while the new one loads.
            holder.mImageViewBackground.setImageResource(R.color.fragment_trip_item_placeholder);
			if (airport.objectId != null) {
				if (airport.image != null && airport.image.length() > 0) {
					mImageLoader.displayImage(airport.image, holder.mImageViewBackground, mDisplayImageOptions);
				} else {
					// With no image URL stored locally, the LBAirport object is fetched by id. Its
					// "Image" file URL is saved on the model so later binds take the direct path
					// above.
					ParseObject parseAirport = new ParseObject("LBAirport");
					parseAirport.setObjectId(airport.objectId);
					parseAirport.fetchInBackground(new GetCallback<ParseObject>() {
						public void done(ParseObject object, ParseException e) {
							// The fetch result is dropped once the context is null.
							if (mContext != null) {
								if (e == null) {
									try {
										airport.image = object.getParseFile("Image").getUrl();
										airport.save();
										// Not drawn into a row reused for another airport meanwhile.
										if (holder.mAirport == airport) {
											mImageLoader.displayImage(airport.image, holder.mImageViewBackground, mDisplayImageOptions);
										}
									} catch (NullPointerException ne) {}
								} else {
									Logcat.e(e.getMessage());
								}
							}
						}
					});
				}
				holder.mTextViewName.setText(airport.name);
				ParseGeoPoint airportGeoPoint = new ParseGeoPoint(airport.locationLatitude, airport.locationLongitude);
				// Assumes the context is a FragmentActivity whose application is
				// PriveTraApplication.
				PriveTraApplication app = (PriveTraApplication) ((FragmentActivity) mContext).getApplication();
				Location loc = app.getLocation();
				if (loc != null) {
					ParseGeoPoint currentGeoPoint = new ParseGeoPoint(loc.getLatitude(), loc.getLongitude());
					// Only an exact Locale.US match gets miles; every other default locale gets
					// kilometres. The int cast truncates, so 12.9 miles shows as 12.
					if (Locale.getDefault().equals(Locale.US)) {
						holder.mTextViewDistance.setText((int) currentGeoPoint.distanceInMilesTo(airportGeoPoint) + " " + mContext.getResources().getString(R.string.fragment_trip_item_miles_away));
					} else {
						holder.mTextViewDistance.setText((int) currentGeoPoint.distanceInKilometersTo(airportGeoPoint) + " " + mContext.getResources().getString(R.string.fragment_trip_item_km_away));
					}
				} else {
					// Cleared so a recycled row does not show a stale distance when no location is
					// known.
					holder.mTextViewDistance.setText("");
				}
			} else {
				holder.mTextViewName.setText(airport.name);
				holder.mTextViewDistance.setText("");
			}
			if (airport.iata != null) {
				holder.mTextViewShotcut.setText(airport.iata);
			}
			// The Integer is unboxed, so a missing or null entry throws. A value other than the
			// four codes leaves the label the recycled row had.
			if (mClassList != null) {
				switch (mClassList.get(position)) {
					case BUSINESS: {
						holder.mTextViewTravelClass.setText(R.string.dialog_select_travel_class_business);
						break;
					}
					case ECONOMY: {
						holder.mTextViewTravelClass.setText(R.string.dialog_select_travel_class_economy);
						break;
					}
					case PREMIUM_ECONOMY: {
						holder.mTextViewTravelClass.setText(R.string.dialog_select_travel_class_premium);
						break;
					}
					case FIRST: {
						holder.mTextViewTravelClass.setText(R.string.dialog_select_travel_class_first);
						break;
					}
				}
			}
		}

		// Set on every bind so a recycled row opens the dialog for its current position.
		holder.mTextViewTravelClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTravelClassDialog(position);
			}
		});

		// One row hides all connectors and the class label. The first row hides the upper
		// connectors and its class label. The last row hides only the lower connector.
		if (mAirportList.size() == 1) {
			holder.mViewLineUp.setVisibility(View.INVISIBLE);
			holder.mViewLineMiddle.setVisibility(View.INVISIBLE);
			holder.mViewLineDown.setVisibility(View.INVISIBLE);
			holder.mTextViewTravelClass.setVisibility(View.INVISIBLE);
		} else if (position == 0) {
			holder.mViewLineUp.setVisibility(View.INVISIBLE);
			holder.mViewLineMiddle.setVisibility(View.INVISIBLE);
			holder.mViewLineDown.setVisibility(View.VISIBLE);
			holder.mTextViewTravelClass.setVisibility(View.INVISIBLE);
		} else if (position == mAirportList.size() - 1) {
			holder.mViewLineUp.setVisibility(View.VISIBLE);
			holder.mViewLineMiddle.setVisibility(View.VISIBLE);
			holder.mViewLineDown.setVisibility(View.INVISIBLE);
			holder.mTextViewTravelClass.setVisibility(View.VISIBLE);
		} else {
			holder.mViewLineUp.setVisibility(View.VISIBLE);
			holder.mViewLineMiddle.setVisibility(View.VISIBLE);
			holder.mViewLineDown.setVisibility(View.VISIBLE);
			holder.mTextViewTravelClass.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * Swap two {@code AirportModel} items, together with their classes, in the lists.
	 * 
	 * @param indexOne  first item (index starts from 1)
	 * @param indexTwo  second item
	 *
	 * @throws IndexOutOfBoundsException  if trying to address an item that doesn't exist
	 */
	public void swap(int indexOne, int indexTwo) throws IndexOutOfBoundsException {
		// Indices are 1-based: swap(1, 2) exchanges list elements 0 and 1. The class list is
		// swapped the same way so it stays aligned with the airports.
		AirportModel temp = mAirportList.get(indexOne - 1);
		mAirportList.set(indexOne - 1, mAirportList.get(indexTwo - 1));
		mAirportList.set(indexTwo - 1, temp);
		Integer tempClass = mClassList.get(indexOne - 1);
		mClassList.set(indexOne - 1, mClassList.get(indexTwo - 1));
		mClassList.set(indexTwo - 1, tempClass);
		notifyDatasetChangedOnUIThread();
	}
	
	/**
	 * Removes a item from the list; the removed item will be stored in the
	 * {@code mTemp} fields for later when interface requests an undo for this action.
	 * 
	 * @param position  what item to remove from the lists (0-index)
	 */
	public void remove(int position) {
		if (mAirportList != null && mClassList != null) {
			try {
				// Stored before the removal so cancelRemove can reinsert at the same index.
				mTempPosition = position;
				mTempAirport = mAirportList.remove(position);
				mTempClass = mClassList.remove(position);
			} catch (IndexOutOfBoundsException e) {
                notifyDatasetChangedOnUIThread();
			}
			// Notifies whether or not removal succeeded; an out-of-range position leaves both
			// lists unchanged and posts two notifications.
			notifyDatasetChangedOnUIThread();
		}
	}
	
	/**
	 * Called when to <i>undo</i> a remove from the list.
	 */
	public void cancelRemove() {
		if (mAirportList != null && mClassList != null) {
			// Reinserts at the original index. Before any remove, the slot holds a null airport,
			// class 0 and position 0.
			mAirportList.add(mTempPosition, mTempAirport);
			mClassList.add(mTempPosition, mTempClass);
			notifyDatasetChangedOnUIThread();
		}
	}
	
	/**
	 * Insert a item to the lists at given position.
	 * 
	 * @param position  0-index position to add the item to
	 * @param airport  item that is inserted to list
	 */
	public void insert(int position, AirportModel airport) {
		if (mAirportList != null && mClassList != null && airport != null) {
			// Saved locally before being listed. Adding a class entry at the same index keeps both
			// lists the same length.
			airport.save();
            mAirportList.add(position, airport);
			mClassList.add(position, ECONOMY);
			notifyDatasetChangedOnUIThread();
		}
	}

    /**
     * Sets the travel class of an item; changing the item at position 1
     * also changes the first item.
     *
     * @param position  index of the items that is wanted to be changed
     * @param classId  what value to set
     */
    public void changeClass(int position, int classId) {
        if (mClassList != null) {
            mClassList.set(position, classId);
            // Row 0 never shows its class label in getView, so it mirrors the class chosen for row
            // 1.
            if (position == 1) {
				mClassList.set(position - 1, classId);
			}
            notifyDatasetChangedOnUIThread();
        }
    }

	@Override
	public int getCount() {
		return mAirportList != null ? mAirportList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mAirportList != null && position < mAirportList.size() ? mAirportList.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		long id = INVALID_ID;
		if (position >= 0 && position < mAirportList.size()) {
			try {
				if (mAirportList != null) {
					id = mAirportList.get(position).getId();
				}
			} catch (NullPointerException ne) {

			}
		}
		return id;
	}

	/**
	 * Returns the live list; changes made through it post no notification.
	 */
	public List<AirportModel> getAirportList() {
		return mAirportList;
	}

	public List<Integer> getClassList() {
		return mClassList;
	}

	/**
	 * Replaces the lists with new empty ones, so lists passed to setCurrentTrip or returned by the
	 * getters keep their contents.
	 */
	public void invalidate() {
		mAirportList = new ArrayList<>();
		mClassList = new ArrayList<>();
		notifyDatasetChangedOnUIThread();
	}

	private void showTravelClassDialog(int position) {
		SelectTravelClassDialogFragment newFragment = SelectTravelClassDialogFragment.newInstance(position);
		newFragment.setTargetFragment(mTargetFragment, 0);
		newFragment.show(mTargetFragment.getFragmentManager(), SELECT_CLASS);
	}

    /**
     * Posting to the main looper lets the mutators be called from any thread, including Parse
     * callbacks. The notification runs later, not before this method returns.
     */
    public void notifyDatasetChangedOnUIThread() {
        // The dataset change must be notified on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TripListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    private class ViewHolder{
		ImageView mImageViewBackground;
		RobotoTextView mTextViewShotcut;
		TextView mTextViewName;
		TextView mTextViewTravelClass;
		TextView mTextViewDistance;
		View mViewLineUp, mViewLineMiddle, mViewLineDown;
		AirportModel mAirport;
	}
}
