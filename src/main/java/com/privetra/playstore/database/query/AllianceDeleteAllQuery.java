package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.AllianceDeleteAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AllianceModel;

/**
 * Clears the alliance table outside any transaction. The returned data has no models set.
 */
public class AllianceDeleteAllQuery extends Query {
    /**
     * The main delete all query for deleting all objects from a table.
     *
     * @return the deletion data
     */
    @Override
    public Data queryData() {
        AllianceModel.deleteAll();
        AllianceDeleteAllData allianceDeleteAllData = new AllianceDeleteAllData();
        return allianceDeleteAllData;
    }
}
