/*
 * Binds a list of amenity models to list view rows, inflating a row layout only when no recycled
 * row is given and caching its icon and name views in a ViewHolder kept as the row's tag. For each
 * position, getView writes the amenity name, picks a highlighted or normal background from the
 * model's selection flag, and chooses an icon by comparing the model's objectId against fixed ids,
 * appending a price note to the name for many of them. The list is kept by reference as passed to
 * the constructor, and the count, item and id methods read it directly, answering zero or null
 * when it is null.
 */
package com.privetra.playstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetra.playstore.R;
import com.privetra.playstore.database.model.AmenityModel;

import java.util.List;

/**
 * Adapter to display amenity data into list view
 */
public class AmenityListAdapter extends BaseAdapter {

	/** Context of list view */
	private Context mContext;

	/** Amenity model list */
	private List<AmenityModel> mAmenityList;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param amenityList
	 */
	public AmenityListAdapter(Context context, List<AmenityModel> amenityList) {
		// The list is stored as given, without a copy; a null list is accepted and makes getCount
		// report zero, so the list view then asks for no rows.
		this.mContext = context;
		this.mAmenityList = amenityList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a recycled row whose tag already holds a ViewHolder, so
		// inflation and the view lookups below are skipped and only the data binding runs.
		View row = convertView;

		ViewHolder holder = null;
		if (row == null) {
			// Inflate layout
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing the parent with attachToRoot false lets the parent's layout parameters apply
			// while leaving the actual attaching to the list view.
			row = inflater.inflate(R.layout.fragment_amenities_item, parent,
					false);

			// Create a viewholder to hold the View members of the layout
			holder = new ViewHolder();
			holder.imageViewIcon = (ImageView) row
					.findViewById(R.id.fragment_amenities_item_icon);
			holder.textViewName = (TextView) row
					.findViewById(R.id.fragment_amenities_item_name);

			// Set the View tag to our holder for later retrieval
			row.setTag(holder);
		}

		// Get the data item for this position
		AmenityModel amenity = mAmenityList.get(position);

		// Fill the layout with the data from the item
		holder = (ViewHolder) row.getTag();
		// A null entry skips all binding, so the row keeps whatever it showed when it was last
		// bound or first inflated.
		if (amenity != null) {
			// Set text to the amenity name
			holder.textViewName.setText(amenity.name);

			// Set the background
			if (amenity.isSelected) {
				// Both branches set a background because a recycled row may still carry the other
				// state from an earlier position.
				row.setBackgroundResource(R.color.fragment_amenities_highlighted);
			} else {
				row.setBackgroundResource(R.color.view_listview_item_bg_normal);
			}
			// Set the image depending on which amenity we are setting
			if (amenity.objectId.equalsIgnoreCase("7Ra9Zo4KOq")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_nosmoking);
			}
			if (amenity.objectId.equalsIgnoreCase("zOYlBW4sY3")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_smoke);
			}
			if (amenity.objectId.equalsIgnoreCase("ZSvqCOYpKZ")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_card21);
			}
			if (amenity.objectId.equalsIgnoreCase("TF07x6dsQF")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_card18);
			}
			if (amenity.objectId.equalsIgnoreCase("KX0aSk18Jy")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_wine);
				holder.textViewName.append(" (Free)");
			}
			if (amenity.objectId.equalsIgnoreCase("AE5WX5BN3U")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_wine_paid);
				holder.textViewName.append(" (Free/Paid)");
			}
			if (amenity.objectId.equalsIgnoreCase("arkvCYbnPy")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_wifi);
				holder.textViewName.append(" (Free)");
			}
			if (amenity.objectId.equalsIgnoreCase("D4N7WiHvTg")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_wifi_paid);
				holder.textViewName.append(" (Free/Paid)");
			}
			if (amenity.objectId.equalsIgnoreCase("UDFQSIWUeU")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_drinks);
				holder.textViewName.append(" (Free)");
			}
			if (amenity.objectId.equalsIgnoreCase("4nfu6buZ9G")) {
				holder.imageViewIcon
						.setImageResource(R.drawable.icn_drinks_paid);
				holder.textViewName.append(" (Free/Paid)");
			}
			if (amenity.objectId.equalsIgnoreCase("K1KixmipYh")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_food);
				holder.textViewName.append(" (Free)");
			}
			if (amenity.objectId.equalsIgnoreCase("feVsNBaKxv")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_food_paid);
				holder.textViewName.append(" (Free/Paid)");
			}
			if (amenity.objectId.equalsIgnoreCase("kMbl3Kzyqx")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_printer);
				holder.textViewName.append(" (Free)");
			}
			if (amenity.objectId.equalsIgnoreCase("WcqyHcLvG0")) {
				holder.imageViewIcon
						.setImageResource(R.drawable.icn_printer_paid);
				holder.textViewName.append(" (Free/Paid)");
			}
			if (amenity.objectId.equalsIgnoreCase("0ma5UvHtAL")) {
				holder.imageViewIcon
						.setImageResource(R.drawable.icn_conferenceroom);
				holder.textViewName.append(" (Free)");
			}
			if (amenity.objectId.equalsIgnoreCase("4MkYuaKAXM")) {
				holder.imageViewIcon
						.setImageResource(R.drawable.icn_conferenceroom_paid);
				holder.textViewName.append(" (Free/Paid)");
			}
			if (amenity.objectId.equalsIgnoreCase("y1kzT7eMGM")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_showers);
				holder.textViewName.append(" (Free)");
			}
			if (amenity.objectId.equalsIgnoreCase("yKp8FkiwAU")) {
				holder.imageViewIcon
						.setImageResource(R.drawable.icn_showers_paid);
				holder.textViewName.append(" (Free/Paid)");
			}
			if (amenity.objectId.equalsIgnoreCase("n02utN5izz")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_spa);
				holder.textViewName.append(" (Free)");
			}
			if (amenity.objectId.equalsIgnoreCase("2llqML2W7X")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_spa_paid);
				holder.textViewName.append(" (Free/Paid)");
			}
			if (amenity.objectId.equalsIgnoreCase("LQBZCXvGE9")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_private);
				holder.textViewName.append(" (Free)");
			}

			if (amenity.objectId.equalsIgnoreCase("PN3EUd1kGh")) {
				holder.imageViewIcon
						.setImageResource(R.drawable.icn_private_paid);
				holder.textViewName.append(" (Free/Paid)");
			}

			if (amenity.objectId.equalsIgnoreCase("jf0KijpxCx")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_gym);
				holder.textViewName.append(" (Free)");
			}

			if (amenity.objectId.equalsIgnoreCase("WGYWb5bMQx")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_gym_paid);
				holder.textViewName.append(" (Free/Paid)");
			}
			// Several checks from here on set only the icon and leave the name exactly as written
			// by setText above, with no price note.
			if (amenity.objectId.equalsIgnoreCase("Z4K0M3SmZF")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_shoeshine);
			}
			if (amenity.objectId.equalsIgnoreCase("EM8C3PW2O7")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_dresscode);
			}
			if (amenity.objectId.equalsIgnoreCase("a9YNxbtQxq")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_ironing);
				holder.textViewName.append(" (Free)");
			}
			if (amenity.objectId.equalsIgnoreCase("rckwXFjqdw")) {
				holder.imageViewIcon
						.setImageResource(R.drawable.icn_childrenroom);
			}

			if (amenity.objectId.equalsIgnoreCase("zAJ2mP2uUw")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_internet);
			}

			if (amenity.objectId.equalsIgnoreCase("5fBrWNd8VA")) {
				holder.imageViewIcon
						.setImageResource(R.drawable.icn_flightboard);
			}

			if (amenity.objectId.equalsIgnoreCase("UpNdWUC2K8")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_tv);
			}

			if (amenity.objectId.equalsIgnoreCase("fiimxQf9Cs")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_telephones);
			}

			if (amenity.objectId.equalsIgnoreCase("Gtl9GfpPmz")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_newspapers);
			}
			if (amenity.objectId.equalsIgnoreCase("XLas7FmrUp")) {
				holder.imageViewIcon.setImageResource(R.drawable.icn_snacks);
				holder.textViewName.append(" (Free)");
			}

		}

		// The same row object is returned whether it was inflated here or recycled, so its tag
		// always holds the ViewHolder used above.
		return row;
	}

	/**
	 * ViewHolderItem to cache the View members of each list item when inflated
	 */
	static class ViewHolder {
		/**
		 * Filled once when the row is inflated, then reused on every later bind of that row.
		 */
		ImageView imageViewIcon;
		TextView textViewName;
	}

	/**
	 * Get count of number of items in adapter
	 */
	@Override
	public int getCount() {
		// A null list counts as empty, which keeps getView from being called against it.
		return mAmenityList != null ? mAmenityList.size() : 0;
	}

	/**
	 * Get object at given position in adapter
	 */
	@Override
	public Object getItem(int position) {
		// Returns the model itself, so callers can cast the result back to AmenityModel.
		return mAmenityList != null ? mAmenityList.get(position) : null;
	}

	/**
	 * Get ID of object at given position in adapter
	 */
	@Override
	public long getItemId(int position) {
		// The id comes from the model's getId at that position; only a null list falls back to
		// zero.
		return mAmenityList != null ? mAmenityList.get(position).getId() : 0;
	}

}
