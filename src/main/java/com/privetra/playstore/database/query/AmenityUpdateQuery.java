/*
 * Applies AmenityModel.update to each ParseObject in one ActiveAndroid transaction and wraps the
 * returned models, in input order, in an AmenityUpdateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.AmenityUpdateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AmenityModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class AmenityUpdateQuery extends Query {
    private List<ParseObject> mParseObjects;

    public AmenityUpdateQuery(List<ParseObject> parseObjects) {
        mParseObjects = parseObjects;
    }

    /**
     * The main Update query for updating a Data object.
     *
     * @return the updated data
     */
    @Override
    public Data queryData() {
        List<AmenityModel> amenityModelList = new ArrayList<>();
        ActiveAndroid.beginTransaction();

        try {
            // The list given to the constructor must not be null, and an empty one yields an empty
            // AmenityUpdateData.
            for (ParseObject parseObject: mParseObjects) {
               amenityModelList.add(AmenityModel.update(parseObject));
            }
            // Not reached if any update throws. endTransaction then rolls back all earlier updates
            // and the exception propagates.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        AmenityUpdateData amenityUpdateData = new AmenityUpdateData();
        amenityUpdateData.setAmenityModelList(amenityModelList);
        return amenityUpdateData;
    }
}
