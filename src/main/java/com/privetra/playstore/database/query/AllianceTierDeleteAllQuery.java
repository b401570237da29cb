package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.AllianceTierDeleteAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AllianceTierModel;

/**
 * Clears the alliance tier table outside any transaction. The returned data has no models set.
 */
public class AllianceTierDeleteAllQuery extends Query {
    /**
     * The main delete all query for deleting all objects from a table.
     *
     * @return the deletion data
     */
    @Override
    public Data queryData() {
        AllianceTierModel.deleteAll();
        AllianceTierDeleteAllData allianceTierDeleteAllData = new AllianceTierDeleteAllData();

        return allianceTierDeleteAllData;
    }
}
