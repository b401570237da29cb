/*
 * Holds a list of AirportModel as Data; the field mAirportModels is exposed as getAirportModelList
 * and setAirportModelList, starting null.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.AirportModel;

import java.util.List;

public class AirportUpdateData extends Data {
    private List<AirportModel> mAirportModels;

    public List<AirportModel> getAirportModelList() {
        return mAirportModels;
    }

    public void setAirportModelList(List<AirportModel> airportModels) {
        mAirportModels = airportModels;
    }
}
