/*
 * Holds a list of AccessItemModel as Data; the getter returns the stored reference itself, null
 * before the setter runs.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.AccessItemModel;

import java.util.List;

public class AccessItemReadAllData extends Data {
    private List<AccessItemModel> mAccessItemList;

    public List<AccessItemModel> getAccessItemModelList() {
        return mAccessItemList;
    }

    public void setAccessItemModelList(List<AccessItemModel> accessItemList) {
        mAccessItemList = accessItemList;
    }
}
