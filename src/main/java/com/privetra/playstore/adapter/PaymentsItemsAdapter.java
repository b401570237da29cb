/*
 * Binds inventory items into purchase rows that show the item description with its formatted cost
 * in parentheses, plus a check mark on the selected item. getView reuses any recycled view with
 * its tagged ViewHolder, because all rows share one layout. refill swaps in a new context and list
 * and calls notifyDataSetChanged so the rows are rebuilt.
 */
package com.privetra.playstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privetra.playstore.LBBooking.LBInventoryItem;
import com.privetra.playstore.R;
import com.privetra.playstore.widget.RobotoTextView;

import java.util.List;

public class PaymentsItemsAdapter extends BaseAdapter {

    public enum PaymentsCardsAdapterType {
        PAYMENTS,
        PURCHASE,
    }

    public List<LBInventoryItem> mItemList;
    private Context mContext;

    public PaymentsItemsAdapter(Context context, List<LBInventoryItem> itemList) {
        mContext = context;
        mItemList = itemList;
    }

    /**
     * Leaves mItemList null, so the list reads as empty until refill supplies items.
     */
    public PaymentsItemsAdapter(Context context) {
        mContext = context;
    }

    public void refill(Context context, List<LBInventoryItem> itemList) {
        mContext = context;
        mItemList = itemList;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItemList != null ? mItemList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mItemList != null ? mItemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's hashCode widened to long.
        return mItemList != null ? mItemList.get(position).hashCode() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater mInflater;
        ViewHolder viewHolder;

        if (v == null) {
            viewHolder = new ViewHolder();

            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = mInflater.inflate(R.layout.fragment_purchase_items_list_item, parent, false);

            viewHolder.textViewName = (RobotoTextView)v.findViewById(R.id.fragment_payments_items_name);
            viewHolder.imageViewSelected = (ImageView)v.findViewById(R.id.fragment_payments_cards_selected);

            v.setTag(viewHolder);
        }

        LBInventoryItem item = mItemList.get(position);

        viewHolder = (ViewHolder)v.getTag();

        if (item != null) {
            // The row text is the description followed by the cost from formattedCostForUnits(0)
            // in parentheses; description "Day pass" with a formatted cost of "10.00" gives "Day
            // pass (10.00)".
            StringBuilder sb = new StringBuilder();
            sb.append(item.description);
            sb.append(" (");
            sb.append(item.formattedCostForUnits(0));
            sb.append(")");
            viewHolder.textViewName.setText(sb.toString());

            // Visibility is set both ways so a recycled row doesn't keep the previous item's check
            // mark.
            if (item.isSelected()) {
                viewHolder.imageViewSelected.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.imageViewSelected.setVisibility(View.INVISIBLE);
            }
        }

        return v;
    }

    static class ViewHolder {
        RobotoTextView textViewName;
        ImageView imageViewSelected;
    }
}
