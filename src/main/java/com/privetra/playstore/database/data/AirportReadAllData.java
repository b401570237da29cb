/*
 * Wraps a list of AirportModel as Data; the getter returns the same reference the setter stored,
 * or null.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.AirportModel;

import java.util.List;

public class AirportReadAllData extends Data {
    private List<AirportModel> mAirportModelList;

    public List<AirportModel> getAirportModelList() {
        return mAirportModelList;
    }

    public void setAirportModelList(List<AirportModel> airportModelList) {
        mAirportModelList = airportModelList;
    }
}
