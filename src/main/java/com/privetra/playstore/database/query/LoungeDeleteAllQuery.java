package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.LoungeDeleteAllData;
import com.privetra.playstore.database.model.LoungeModel;

/**
 * Clears the lounge table outside any transaction. The returned data has no models set.
 */
public class LoungeDeleteAllQuery extends Query {

    /**
     * The main delete all query for deleting all objects from a table.
     *
     * @return the deletion data
     */
    @Override
    public Data queryData() {

        LoungeModel.deleteAll();
        LoungeDeleteAllData loungeDeleteAllData = new LoungeDeleteAllData();
        return loungeDeleteAllData;
    }
}
