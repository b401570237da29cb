/*
 * Passes each ParseObject to AirportModel.update inside one ActiveAndroid transaction and returns
 * the resulting models, in input order, in an AirportUpdateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.AirportUpdateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AirportModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class AirportUpdateQuery extends Query {
    private List<ParseObject> mParseObjects;

    public AirportUpdateQuery(List<ParseObject> parseObjects) {
        mParseObjects = parseObjects;
    }

    /**
     * The main Update query for updating a Data object.
     *
     * @return the updated data
     */
    @Override
    public Data queryData() {
        List<AirportModel> airportModelList = new ArrayList<>();
        ActiveAndroid.beginTransaction();

        try {
            // Three ParseObjects give a three-entry list in the same order, and an empty list
            // gives an empty result and an empty committed transaction.
            for (ParseObject parseObject: mParseObjects) {
                airportModelList.add(AirportModel.update(parseObject));
            }
            // If update throws, this is skipped, endTransaction rolls back and the exception
            // reaches the caller.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        AirportUpdateData airportUpdateData = new AirportUpdateData();
        airportUpdateData.setAirportModelList(airportModelList);
        return airportUpdateData;
    }
}
