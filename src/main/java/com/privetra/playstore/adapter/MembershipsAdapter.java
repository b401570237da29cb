/*
 * Feeds an expandable list where each group is a name string and its children are the
 * AccessItemModel entries stored under that name in the map. Child lookups go through the group
 * list first: a group position becomes a key, and that key's list is then indexed. Child rows show
 * the item name and a tick when the item is selected. Group rows show the name and switch to a
 * highlighted background when any of their items is selected. The caller's list and map are read
 * on every call rather than copied.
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

/**
 * MembershipsAdapter class
 * <p/>
 * This class is custom expandable list adapter.
 */

public class MembershipsAdapter extends BaseExpandableListAdapter {

    // ------------------------------------------------------------------------
    // PROPERTIES
    // ------------------------------------------------------------------------

    private List<String> mGroupList;
    /**
     * Maps each group name to its items; every name in mGroupList has to be a key here, because
     * the child methods index the looked-up list directly.
     */
    private HashMap<String, List<AccessItemModel>> mAirlineAccessItemCollection;

    // ------------------------------------------------------------------------
    // VARIABLES
    // ------------------------------------------------------------------------

    private Context mContext;

    // ------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------

    public MembershipsAdapter(Context context,
                              List<String> groupList,
                              HashMap<String, List<AccessItemModel>> airlineAccessItemCollection) {
        mContext = context;
        mGroupList = groupList;
        mAirlineAccessItemCollection = airlineAccessItemCollection;
    }

    // ------------------------------------------------------------------------
    // IMPLEMENTATION
    // ------------------------------------------------------------------------

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the group position to its name, then the name to its item list, then indexes
        // the child; returns null only when the list or map itself is null.
        return (mGroupList == null ||
                mAirlineAccessItemCollection == null) ?
                null : mAirlineAccessItemCollection.get(mGroupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Uses the item's own id, so with hasStableIds true a child keeps its id when rows shift;
        // 0 is returned when the list or map is null.
        return (mGroupList == null ||
                mAirlineAccessItemCollection == null) ?
                0 : mAirlineAccessItemCollection.get(mGroupList.get(groupPosition)).get(childPosition).getId();
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        View view = convertView;
        // Inflates the row and caches its views in a holder only for a new row; a recycled
        // convertView already carries its holder in the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_settings_child_item, parent, false);

            ViewHolderChild viewHolder = new ViewHolderChild();
            viewHolder.mTextViewChild = (RobotoTextView) view.findViewById(R.id.fragment_settings_child_item_text);
            viewHolder.mImageViewIsChecked = (ImageView) view.findViewById(R.id.fragment_settings_child_item_selected);

            view.setTag(viewHolder);
        }

        AccessItemModel accessItemModel = (AccessItemModel) getChild(groupPosition, childPosition);
        ViewHolderChild viewHolder = (ViewHolderChild) view.getTag();
        if (accessItemModel != null) {
            viewHolder.mTextViewChild.setText(accessItemModel.name);

            // Unselected items hide the tick with GONE rather than INVISIBLE, so it takes no space
            // in the row.
            if (accessItemModel.selected) {
                viewHolder.mImageViewIsChecked.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mImageViewIsChecked.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Size of the item list under the group's name; 0 when there is no data.
        return mGroupList == null || mAirlineAccessItemCollection == null ?
                0 : mAirlineAccessItemCollection.get(mGroupList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList == null ? null : mGroupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupList == null ? 0 : mGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain positions, so a group's id changes if the group list is reordered.
        return mGroupList == null ? 0 : groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_settings_group_item, parent, false);

            ViewHolderGroup viewHolder = new ViewHolderGroup();
            viewHolder.mTextViewGroup = (RobotoTextView) view.findViewById(R.id.fragment_settings_group_item_text);

            view.setTag(viewHolder);
        }

        // Reads mGroupList directly, so this is only reached once getGroupCount reports groups,
        // which needs a non-null list.
        String group = mGroupList.get(groupPosition);
        ViewHolderGroup viewHolder = (ViewHolderGroup) view.getTag();
        if (group != null) {
            List<AccessItemModel> accessItemList = mAirlineAccessItemCollection.get(group);

            boolean isAirlineChoosen = false;
            // Scans the whole item list; a single selected item is enough to mark the group as
            // chosen.
            for (AccessItemModel accessItemModel : accessItemList) {
                if (accessItemModel.selected) isAirlineChoosen = true;
            }

            if (isAirlineChoosen) {
                // The highlighted background shows that an item in this group is chosen even while
                // the group is collapsed.
                view.setBackgroundResource(R.drawable.selector_btn_trip_highlighted);
            } else {
                view.setBackgroundResource(R.drawable.selector_view_listview_item_bg);
            }

            viewHolder.mTextViewGroup.setText(group);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Child ids come from the models and group ids from positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // ------------------------------------------------------------------------
    // MODEL
    // ------------------------------------------------------------------------

    private class ViewHolderChild {
        /**
         * Views looked up once at inflation and reused for every later bind of the same row view.
         */
        public RobotoTextView mTextViewChild;
        public ImageView mImageViewIsChecked;
    }

    private class ViewHolderGroup {
        public RobotoTextView mTextViewGroup;
    }
}
