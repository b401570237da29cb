/*
 * Reads airport models through AirportModel.readAll, passing the location given at construction,
 * and wraps the returned list in an AirportReadAllData without opening a transaction.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.AirportReadAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AirportModel;
import com.parse.ParseGeoPoint;

import java.util.List;

public class AirportReadAllQuery extends Query {
    private ParseGeoPoint mLocation;

    public AirportReadAllQuery(ParseGeoPoint location) {
        mLocation = location;
    }

    /**
     * The main read all query for reading all objects from a table.
     *
     * @return the reading data
     */
    @Override
    public Data queryData() {
        // The location is passed through unchanged, so any null or filtering rule lives in
        // AirportModel.readAll.
        List<AirportModel> airportModelList = AirportModel.readAll(mLocation);

        AirportReadAllData airportReadAllData = new AirportReadAllData();
        airportReadAllData.setAirportModelList(airportModelList);
        return airportReadAllData;
    }
}
