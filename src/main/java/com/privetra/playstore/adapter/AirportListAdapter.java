package com.privetra.playstore.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetra.playstore.R;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.utility.Logcat;

import java.util.List;

/**
 * Adapter to display airport data into list view
 */
public class AirportListAdapter extends BaseAdapter {

	/** Context of list view */
	private Context mContext;

	/** Airport list */
	private List<AirportModel> mAirportList;
	
	/** Whether the entry is an unknown airport to be offered for adding to the trip */
	public boolean unknown;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param airportModelList
	 */
	public AirportListAdapter(Context context, List<AirportModel> airportModelList) {
		this.mContext = context;
		this.mAirportList = airportModelList;
		// This flag applies to every row at once, not per entry. It is public so the owner can
		// switch the whole list into "add to trip" mode.
		unknown = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		ViewHolder holder = null;
		if (row == null) {
			// Inflate layout
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.fragment_airports_item, parent,
					false);

			// Create a viewholder to hold the View members of the layout
			holder = new ViewHolder();
			holder.textViewShortcut = (TextView) row
					.findViewById(R.id.fragment_airports_item_shortcut);
			holder.textViewName = (TextView) row
					.findViewById(R.id.fragment_airports_item_name);

			// Set the View tag to our holder for later retrieval
			row.setTag(holder);
		}

		// Get the data item for this position
		AirportModel airport = mAirportList.get(position);

		// Fill the layout with the data from the item
		holder = (ViewHolder) row.getTag();
		if(mAirportList.size()==1){
			Logcat.e("1 size");

		}
		if (airport != null) {
			// In unknown mode each row becomes an add prompt: the fragment_airports_add string,
			// the IATA code in quotes, then the fragment_airports_to_trip string. For code XYZ
			// that gives <add> "XYZ" <to trip>.
			if (unknown) {
				// Offer to add the entered code to the trip, with a smaller font
				holder.textViewShortcut.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(
						R.dimen.global_metric_small_medium));
				holder.textViewShortcut
						.setText(mContext.getResources().getString(R.string.fragment_airports_add)
								+ " \""
								+ airport.iata
								+ "\" "
								+ mContext.getResources().getString(R.string.fragment_airports_to_trip));
				// The name is cleared so a recycled row does not show a previous airport's name
				// under the prompt.
				holder.textViewName.setText("");

			} else {
				// Set the text to the shortcut and name
				holder.textViewShortcut.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(
						R.dimen.global_metric_medium));
				holder.textViewShortcut.setText(airport.iata);
				holder.textViewName.setText(airport.name);				
			}
		}

		return row;
	}

	/**
	 * ViewHolderItem to cache the View members of each list item when inflated
	 */
	static class ViewHolder {
		TextView textViewShortcut, textViewName;
	}

	/**
	 * Set new data in adapter
	 * 
	 * @param airportModelList
	 */
	public void setData(List<AirportModel> airportModelList) {
		mAirportList = airportModelList;
		// The list is swapped by reference and the view redrawn. A null list shows no rows.
		notifyDataSetChanged();
	}

	/**
	 * Get count of number of items in adapter
	 */
	@Override
	public int getCount() {
		return mAirportList != null ? mAirportList.size() : 0;
	}

	/**
	 * Get object at given position in adapter
	 */
	@Override
	public Object getItem(int position) {
		return mAirportList != null ? mAirportList.get(position) : null;
	}

	/**
	 * Get ID of object at given position in adapter, falling back to the
	 * position when no ID is available
	 */
	@Override
	public long getItemId(int position) {
		long id;
		// Any NullPointerException from the lookup, such as a null list or a null entry, falls
		// back to the position as the id.
		try {
			id = mAirportList.get(position).getId();
		} catch (NullPointerException e) {
			id = position;
		}
		return id;
	}
}
