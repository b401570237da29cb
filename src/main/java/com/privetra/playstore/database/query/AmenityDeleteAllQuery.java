package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.AmenityDeleteAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AmenityModel;

/**
 * Clears the amenity table outside any transaction. The returned data has no models set.
 */
public class AmenityDeleteAllQuery extends Query {
    /**
     * The main delete all query for deleting all objects from a table.
     *
     * @return the deletion data
     */
    @Override
    public Data queryData() {
        AmenityModel.deleteAll();
        AmenityDeleteAllData amenityDeleteAllData = new AmenityDeleteAllData();
        return amenityDeleteAllData;
    }
}
