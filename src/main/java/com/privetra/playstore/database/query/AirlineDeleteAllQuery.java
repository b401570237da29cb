/*
 * Deletes every stored airline and returns a new AirlineDeleteAllData as the result; the delete
 * runs without an explicit transaction.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.AirlineDeleteAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AirlineModel;

public class AirlineDeleteAllQuery extends Query {

    @Override
    public Data queryData() {
        AirlineModel.deleteAll();

        AirlineDeleteAllData airlineDeleteAllData = new AirlineDeleteAllData();

        return airlineDeleteAllData;
    }

}
