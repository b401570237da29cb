/*
 * Carries a list of AirlineModel as a Data subtype; the field is null until setAirlineModelList
 * assigns it.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.AirlineModel;

import java.util.List;

public class AirlineCreateData extends Data {
    private List<AirlineModel> mAirlineModelList;

    public List<AirlineModel> getAirlineModelList() {
        return mAirlineModelList;
    }

    public void setAirlineModelList(List<AirlineModel> airlineModelList) {
        mAirlineModelList = airlineModelList;
    }
}
