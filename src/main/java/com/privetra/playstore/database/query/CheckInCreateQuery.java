/*
 * Creates check-in models from a list of ParseObjects, one CheckInModel.create call each, inside
 * one ActiveAndroid transaction, and returns them in a CheckInCreateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.CheckInCreateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.CheckInModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class CheckInCreateQuery extends Query{
    private List<ParseObject> mParseObjects;

    public CheckInCreateQuery(List<ParseObject> parseObjects) {
        mParseObjects = parseObjects;
    }

    /**
     * The main Create query for creating a Data object.
     *
     * @return the created data
     */
    @Override
    public Data queryData() {
        List<CheckInModel> checkInModelList = new ArrayList<>();
        ActiveAndroid.beginTransaction();

        try {
            // There is no resource fallback here, so a null list fails at this loop. Three objects
            // give three models in the same order.
            for (ParseObject parseObject: mParseObjects) {
                checkInModelList.add(CheckInModel.create(parseObject));
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // Runs on every path. Without the success mark from a completed loop, the transaction
            // is rolled back.
            ActiveAndroid.endTransaction();
        }

        CheckInCreateData checkInCreateData = new CheckInCreateData();
        checkInCreateData.setCheckInModelList(checkInModelList);
        return checkInCreateData;
    }
}
