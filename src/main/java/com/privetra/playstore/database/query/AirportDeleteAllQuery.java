package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.AirportDeleteAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AirportModel;

/**
 * Clears the airport table outside any transaction. The returned data has no models set.
 */
public class AirportDeleteAllQuery extends Query {

    /**
     * The main delete all query for deleting all objects from a table.
     *
     * @return the deletion data
     */
    @Override
    public Data queryData() {
        AirportModel.deleteAll();

        AirportDeleteAllData airportDeleteAllData = new AirportDeleteAllData();

        return airportDeleteAllData;
    }
}
