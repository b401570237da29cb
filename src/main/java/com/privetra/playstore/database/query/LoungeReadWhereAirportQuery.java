package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.LoungeReadWhereAirportData;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.LoungeModel;

import java.util.List;

/**
 * Reads the stored lounges of one airport. The airport given at construction is passed unchanged
 * to LoungeModel.readAllWhereAirport, and the list it returns is stored as is.
 */
public class LoungeReadWhereAirportQuery extends Query {
    private AirportModel mAirport;

    public LoungeReadWhereAirportQuery(AirportModel airport) {
       mAirport = airport;
    }

    /**
     * The main query where query for reading all lounges of the supplied airport
     *
     * @return the get where data
     */
    @Override
    public Data queryData() {
        List<LoungeModel> loungeModelList = LoungeModel.readAllWhereAirport(mAirport);
        LoungeReadWhereAirportData loungeReadWhereAirportData = new LoungeReadWhereAirportData();
        loungeReadWhereAirportData.setLoungeModelList(loungeModelList);
        return loungeReadWhereAirportData;
    }
}
