/*
 * Feeds an expandable list in which each group is a string heading and each child is an
 * AccessItemModel taken from the map under that heading. The heading list fixes group order and
 * positions, and the map supplies each heading's children, so every heading is expected to have a
 * map entry. A child row shows the item name, plus a check mark when the item is selected. A group
 * row is highlighted when any of its children is selected. Both kinds of row reuse recycled views
 * through a holder kept in the view tag.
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
import com.privetra.playstore.widget.RobotoTextView;

import java.util.HashMap;
import java.util.List;

public class CreditCardsAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Group headings in display order; a group position indexes this list, and the heading found
     * there is the key into the map below.
     */
    private List<String> mGroup;
    /**
     * Children per heading, held by reference as the caller passed them, so selection changes the
     * caller makes to these items show once rows are drawn again.
     */
    private HashMap<String, List<AccessItemModel>> mGroupAccessItemCollection;

    public CreditCardsAdapter(Context context, List<String> group, HashMap<String, List<AccessItemModel>> groupAccessItemCollection) {
        mContext = context;
        mGroup = group;
        mGroupAccessItemCollection = groupAccessItemCollection;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the child in two steps: the heading at groupPosition, then the index into that
        // heading's list; null comes back only when the list or the map itself is null.
        return mGroup != null && mGroupAccessItemCollection != null ? mGroupAccessItemCollection.get(mGroup.get(groupPosition)).get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Uses the item's own id, so a child's id follows the item rather than its position in the
        // list.
        return  mGroup != null && mGroupAccessItemCollection != null ? mGroupAccessItemCollection.get(mGroup.get(groupPosition)).get(childPosition).getId() : 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;

        // Only a freshly inflated row gets a new holder; a recycled convertView already carries
        // one in its tag from an earlier call.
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

        // Null only when the adapter has no list or map; the row is then returned with whatever it
        // showed before.
        if (accessItem != null) {
            holder.mTextViewChild.setText(accessItem.name);
            // Both branches set visibility because a recycled row may still show the check mark of
            // a previous item.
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
        return mGroup != null && mGroupAccessItemCollection != null ? mGroupAccessItemCollection.get(mGroup.get(groupPosition)).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroup != null ? mGroup.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return mGroup != null ? mGroup.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are the group positions themselves, or 0 when there is no heading list.
        return mGroup != null ? groupPosition : 0;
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

        String group = mGroup.get(groupPosition);
        ViewHolderGroup holder = (ViewHolderGroup) view.getTag();

        if (group != null && mGroupAccessItemCollection != null) {
            List<AccessItemModel> accessItemList = mGroupAccessItemCollection.get(group);
            // A group counts as selected if at least one child is selected, e.g. children with
            // flags false, true, false give true; the loop runs to the end either way.
            boolean selected = false;
            for (AccessItemModel accessItem : accessItemList) {
                if (accessItem.selected) {
                    selected = true;
                }
            }

            // Setting a background in both branches clears a highlight left on a recycled row.
            if (selected) {
                view.setBackgroundResource(R.drawable.selector_btn_trip_highlighted);
            } else {
                view.setBackgroundResource(R.drawable.selector_view_listview_item_bg);
            }

            holder.mTextViewGroup.setText(group);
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
