package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.CheckInDeleteAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.CheckInModel;

/**
 * Clears the check-in table outside any transaction. The returned data has no models set.
 */
public class CheckInDeleteAllQuery extends Query {
    /**
     * The main delete all query for deleting all objects from a table.
     *
     * @return the deletion data
     */
    @Override
    public Data queryData() {
        CheckInModel.deleteAll();
        CheckInDeleteAllData checkInDeleteAllData = new CheckInDeleteAllData();
        return checkInDeleteAllData;
    }
}
