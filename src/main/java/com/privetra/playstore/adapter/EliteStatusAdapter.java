/*
 * Feeds an expandable list in which each group is an airline and each child is an AccessItemModel
 * stored in the map under that airline's objectId. Group order comes from the airline list, while
 * the map supplies each airline's children, so the two must share the same objectId keys. A child
 * row shows the item name with a check mark when selected. A group row shows the airline name and
 * is highlighted when any of that airline's items is selected. Rows are recycled through holder
 * objects kept in the view tag.
 */
package com.privetra.playstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.privetra.playstore.R;
import com.privetra.playstore.database.model.AccessItemModel;
import com.privetra.playstore.database.model.AirlineModel;
import com.privetra.playstore.widget.RobotoTextView;

import java.util.HashMap;
import java.util.List;

public class EliteStatusAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Airlines in display order; a group position indexes this list.
     */
    private List<AirlineModel> mAirlineList;
    /**
     * Children keyed by AirlineModel.objectId, not by the airline's name or position.
     */
    private HashMap<String, List<AccessItemModel>> mAirlineAccessItemCollection;

    public EliteStatusAdapter(Context context, List<AirlineModel> airlineList, HashMap<String, List<AccessItemModel>> airlineAccessItemCollection) {
        mContext = context;
        mAirlineList = airlineList;
        mAirlineAccessItemCollection = airlineAccessItemCollection;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Three-step lookup: the airline at groupPosition, its objectId in the map, then
        // childPosition in that list; null comes back only when the list or map is null.
        return mAirlineList != null && mAirlineAccessItemCollection != null ? mAirlineAccessItemCollection.get(mAirlineList.get(groupPosition).objectId).get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Uses the item's own id, so a child's id follows the item and not its position.
        return  mAirlineList != null && mAirlineAccessItemCollection != null ? mAirlineAccessItemCollection.get(mAirlineList.get(groupPosition).objectId).get(childPosition).getId() : 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;

        // Only a freshly inflated row gets a holder; a recycled convertView already carries one in
        // its tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_settings_child_item, parent, false);

            ViewHolderChild holder = new ViewHolderChild();
            holder.mTextViewChild = (RobotoTextView) view.findViewById(R.id.fragment_settings_child_item_text);
            holder.mImageViewIsChecked = (ImageView) view.findViewById(R.id.fragment_settings_child_item_selected);

            view.setTag(holder);
        }

        AccessItemModel accessItem = (AccessItemModel) getChild(groupPosition, childPosition);
        ViewHolderChild holder = (ViewHolderChild) view.getTag();

        // Null only when the adapter has no list or map; the row then keeps whatever it showed
        // before.
        if (accessItem != null) {
            holder.mTextViewChild.setText(accessItem.name);
            // Both branches set visibility so a recycled row does not keep the check mark of an
            // earlier item.
            if (accessItem.selected) {
                holder.mImageViewIsChecked.setVisibility(View.VISIBLE);
            } else {
                holder.mImageViewIsChecked.setVisibility(View.GONE);
            }

        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mAirlineList != null && mAirlineAccessItemCollection != null ? mAirlineAccessItemCollection.get(mAirlineList.get(groupPosition).objectId).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mAirlineList != null ? mAirlineList.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return mAirlineList != null ? mAirlineList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids come from the airline model rather than the position, so a group keeps its id
        // if the airline list is reordered.
        return mAirlineList != null ? mAirlineList.get(groupPosition).getId() : 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_settings_group_item, parent, false);

            ViewHolderGroup holder = new ViewHolderGroup();
            holder.mTextViewGroup = (RobotoTextView) view.findViewById(R.id.fragment_settings_group_item_text);

            view.setTag(holder);
        }

        AirlineModel airline = mAirlineList.get(groupPosition);
        ViewHolderGroup holder = (ViewHolderGroup) view.getTag();

        if (airline != null) {
            // The map is keyed by objectId, while the row shows the airline's name below.
            List<AccessItemModel> accessItemList = mAirlineAccessItemCollection.get(airline.objectId);
            // True if at least one child is selected, e.g. flags false, true give true; the loop
            // does not stop early, which does not change the result.
            boolean selected = false;
            for (AccessItemModel accessItem : accessItemList) {
                if (accessItem.selected) {
                    selected = true;
                }
            }

            // A background is set in both branches so a recycled row loses any highlight from the
            // airline it showed before.
            if (selected) {
                view.setBackgroundResource(R.drawable.selector_btn_trip_highlighted);
            } else {
                view.setBackgroundResource(R.drawable.selector_view_listview_item_bg);
            }

            holder.mTextViewGroup.setText(airline.name);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ViewHolderChild {
        public RobotoTextView mTextViewChild;
        public ImageView mImageViewIsChecked;
    }

    private class ViewHolderGroup {
        public RobotoTextView mTextViewGroup;
    }
}
