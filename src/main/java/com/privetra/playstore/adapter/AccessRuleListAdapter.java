package com.privetra.playstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privetra.playstore.R;
import com.privetra.playstore.widget.RobotoTextView;

import java.util.List;
import java.util.Map;

/**
 * Adapter to display access rule data into list view
 */
public class AccessRuleListAdapter extends BaseAdapter {

	/** Context of list view */
	private Context mContext;

	/** Access rule data list */
	private List<Map<String, String>> mAccessRuleList;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param accessRuleList
	 */
	public AccessRuleListAdapter(Context context,
			List<Map<String, String>> accessRuleList) {
		this.mContext = context;
		this.mAccessRuleList = accessRuleList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has its ViewHolder in its tag. Only a freshly inflated row gets a
		// new holder.
		View row = convertView;
		ViewHolder holder = null;
		if (row == null) {
			// Inflate layout
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.dialog_access_rule_list_item, parent, false);

			// Create a viewholder to hold the View members of the layout
			holder = new ViewHolder();
			holder.textViewPriceText = (RobotoTextView) row.findViewById(R.id.dialog_access_rule_item_price_text);
			holder.textViewPrice = (RobotoTextView) row.findViewById(R.id.dialog_access_rule_item_price);
			holder.textViewPriceDesc = (RobotoTextView) row.findViewById(R.id.dialog_access_rule_item_price_desc);
			
			
			// Set the View tag to our holder for later retrieval
			row.setTag(holder);
		}

		// Get the data item for this position
		Map<String, String> accessItemInfo = mAccessRuleList.get(position);

		// Fill the layout with the data from the item
		holder = (ViewHolder) row.getTag();
		// A null entry leaves the row's views untouched.
		if (accessItemInfo != null) {
			// A missing "name" or "cost" key leaves that text view unchanged.
			if (accessItemInfo.containsKey("name")) {
				holder.textViewPriceText.setText(accessItemInfo.get("name"));
			}
			if (accessItemInfo.containsKey("cost")) {
				holder.textViewPrice.setText(accessItemInfo.get("cost"));
			}
			// The description is rebuilt from empty on each bind. "guests" and "action" are joined
			// with no separator, e.g. "+1" and "Book" give "+1Book".
			String priceDesc = "";
			if (accessItemInfo.containsKey("guests")) {
				priceDesc += accessItemInfo.get("guests");
			}
			if (accessItemInfo.containsKey("action")) {
				priceDesc += accessItemInfo.get("action");
			}
			holder.textViewPriceDesc.setText(priceDesc);
		}

		return row;
	}

	/**
	 * ViewHolderItem to cache the View members of each list item when inflated
	 */
	static class ViewHolder {
		RobotoTextView textViewPriceText, textViewPrice, textViewPriceDesc;
	}

	@Override
	public int getCount() {
		// A null list behaves as empty.
		return mAccessRuleList != null ? mAccessRuleList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mAccessRuleList != null ? mAccessRuleList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return mAccessRuleList != null ? position : 0;
	}

}
