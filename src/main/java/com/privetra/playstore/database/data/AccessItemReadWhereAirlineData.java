/*
 * Pairs an airline id with a list of AccessItemModel as one Data object; the list stays null until
 * setAccessItemModelList is called, and both getters return stored references.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.AccessItemModel;

import java.util.List;

public class AccessItemReadWhereAirlineData extends Data {
    private String mAirlineId;

    private List<AccessItemModel> mAccessItemList;

    /**
     * There is no no-argument constructor, so an id, possibly null, must be supplied at creation.
     */
    public AccessItemReadWhereAirlineData(String airlineId) {
        mAirlineId = airlineId;
    }

    public List<AccessItemModel> getAccessItemModelList() {
        return mAccessItemList;
    }

    public void setAccessItemModelList(List<AccessItemModel> accessItemList) {
        mAccessItemList = accessItemList;
    }

    public String getAirlineId() {
        return mAirlineId;
    }

    public void setAirlineId(String airlineId) {
        mAirlineId = airlineId;
    }
}
