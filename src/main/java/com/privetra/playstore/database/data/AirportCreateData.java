/*
 * Carries a list of AirportModel as Data through getAirportModels and setAirportModels; the list
 * starts null.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.AirportModel;

import java.util.List;

public class AirportCreateData extends Data {
    private List<AirportModel> mAirportModels;

    public List<AirportModel> getAirportModels() {
        return mAirportModels;
    }

    public void setAirportModels(List<AirportModel> airportModels) {
        mAirportModels = airportModels;
    }
}
