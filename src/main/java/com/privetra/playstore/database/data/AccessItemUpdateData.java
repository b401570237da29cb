/*
 * Wraps a list of AccessItemModel as Data; the getter hands back exactly the list last set, or
 * null if none was.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.AccessItemModel;

import java.util.List;

public class AccessItemUpdateData extends Data {
    private List<AccessItemModel> mAccessItemModelList;

    public List<AccessItemModel> getAccessItemModelList() {
        return mAccessItemModelList;
    }

    public void setAccessItemModelList(List<AccessItemModel> accessItemModelList) {
        mAccessItemModelList = accessItemModelList;
    }
}
