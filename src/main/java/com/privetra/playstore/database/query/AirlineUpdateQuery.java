/*
 * Updates stored airlines from a batch of Parse objects through AirlineModel.update inside one
 * transaction, then returns the results in an AirlineUpdateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.AirlineUpdateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AirlineModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class AirlineUpdateQuery extends Query {

    private List<ParseObject> mParseObjects;

    public AirlineUpdateQuery(List<ParseObject> parseObjects){
        mParseObjects = parseObjects;
    }

    @Override
    public Data queryData() {
        List<AirlineModel> airlineModelList = new ArrayList<AirlineModel>();

        ActiveAndroid.beginTransaction();
        try {
            for (ParseObject parseObject : mParseObjects) {
                airlineModelList.add(AirlineModel.update(parseObject));
            }

            // If any update throws, this line is skipped, the whole batch is rolled back in
            // finally and the exception leaves queryData.
            ActiveAndroid.setTransactionSuccessful();
        }
        finally {
            ActiveAndroid.endTransaction();
        }

        AirlineUpdateData airlineUpdateData = new AirlineUpdateData();
        airlineUpdateData.setAirlineModelList(airlineModelList);

        return airlineUpdateData;
    }
}
