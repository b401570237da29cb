/*
 * Carries a list of AmenityModel as a Data subtype; the list is null until setAmenityModelList
 * assigns one.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.AmenityModel;

import java.util.List;

public class AmenityCreateData extends Data {
    private List<AmenityModel> mAmenityModelList;

    public List<AmenityModel> getAmenityModelList() {
        return mAmenityModelList;
    }

    public void setAmenityModelList(List<AmenityModel> amenityModelList) {
        mAmenityModelList = amenityModelList;
    }
}
