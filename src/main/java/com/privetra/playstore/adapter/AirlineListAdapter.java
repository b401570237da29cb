package com.privetra.playstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetra.playstore.R;
import com.privetra.playstore.database.model.AirlineModel;

import java.util.List;

/**
 * Adapter to display airline data into list view
 */
public class AirlineListAdapter extends BaseAdapter {

	/** Context of list view */
	private Context mContext;

	/** Airline model list */
	private List<AirlineModel> mAirlineList;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param airlineList
	 */
	public AirlineListAdapter(Context context, List<AirlineModel> airlineList) {
		this.mContext = context;
		this.mAirlineList = airlineList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		ViewHolder holder = null;
		// A holder is created only when a row is inflated. Recycled rows reuse the one stored in
		// their tag.
		if (row == null) {
			// Inflate layout
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.fragment_airlines_item, parent,
					false);

			// Create a viewholder to hold the View members of the layout
			holder = new ViewHolder();
			holder.textViewGroup = (TextView) row
					.findViewById(R.id.fragment_airlines_item_group);
			holder.textViewName = (TextView) row
					.findViewById(R.id.fragment_airlines_item_name);
			holder.itemLayout = (LinearLayout) row
					.findViewById(R.id.fragment_airlines_item_layout);

			// Set the View tag to our holder for later retrieval
			row.setTag(holder);
		}

		// Get the data item for this position
		AirlineModel airline = mAirlineList.get(position);

		// Fill the layout with the data from the item
		holder = (ViewHolder) row.getTag();
		if (airline != null) {
			// Set either the group or name
			if (airline.isGroup()) {
				holder.textViewGroup.setVisibility(View.VISIBLE);
				holder.textViewName.setVisibility(View.GONE);
				holder.textViewGroup.setText(airline.name);
				// A group row's name goes into the group text view and gets a plain color
				// background. Name rows get the selector background instead.
				holder.itemLayout.setBackgroundResource(R.color.view_listview_item_bg_group);
			} else {
				holder.textViewGroup.setVisibility(View.GONE);
				holder.textViewName.setVisibility(View.VISIBLE);
				holder.textViewName.setText(airline.name);
				holder.itemLayout.setBackgroundResource(R.drawable.selector_view_listview_item_bg);
			}
		}

		return row;
	}

	/**
	 * ViewHolderItem to cache the View members of each list item when inflated
	 */
	static class ViewHolder {
		TextView textViewGroup, textViewName;
		LinearLayout itemLayout;
	}

	/**
	 * Set new data in adapter
	 * 
	 * @param airlineList
	 */
	public void setData(List<AirlineModel> airlineList) {
		// The list reference is swapped, not copied. Passing null empties the list, since getCount
		// returns 0.
		mAirlineList = airlineList;
		notifyDataSetChanged();
	}

	/**
	 * Get count of number of items in adapter
	 */
	@Override
	public int getCount() {
		return mAirlineList != null ? mAirlineList.size() : 0;
	}

	/**
	 * Get object at given position in adapter
	 */
	@Override
	public Object getItem(int position) {
		return mAirlineList != null ? mAirlineList.get(position) : null;
	}

	/**
	 * Get ID of object at given position in adapter
	 */
	@Override
	public long getItemId(int position) {
		// Returns -100 when the list is null or the entry's id is null. The entry at position must
		// itself be non-null.
		return mAirlineList != null
				&& mAirlineList.get(position).getId() != null ? mAirlineList
				.get(position).getId() : -100;
	}

}
