/*
 * Reads all stored airlines through AirlineModel.readAll and passes the list back unchanged inside
 * an AirlineReadAllData.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.AirlineReadAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AirlineModel;

import java.util.List;

public class AirlineReadAllQuery extends Query {

    @Override
    public Data queryData() {
        List<AirlineModel> airlineModelList = AirlineModel.readAll();

        AirlineReadAllData airlineReadAllData = new AirlineReadAllData();
        airlineReadAllData.setAirlineModelList(airlineModelList);

        return airlineReadAllData;
    }

}
