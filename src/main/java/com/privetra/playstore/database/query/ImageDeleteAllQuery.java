package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.ImageDeleteAllData;
import com.privetra.playstore.database.model.ImageModel;

/**
 * Clears the image table outside any transaction. The returned data has no models set.
 */
public class ImageDeleteAllQuery extends Query {
    /**
     * The main delete all query for deleting all objects from a table.
     *
     * @return the deletion data
     */
    @Override
    public Data queryData() {
        ImageModel.deleteAll();
        ImageDeleteAllData imageDeleteAllData = new ImageDeleteAllData();
        return imageDeleteAllData;
    }
}
