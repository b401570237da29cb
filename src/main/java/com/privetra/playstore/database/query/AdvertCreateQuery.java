/*
 * Creates one AdvertModel per given Parse object inside a single transaction and returns them in
 * an AdvertCreateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.AdvertCreateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AdvertModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class AdvertCreateQuery extends Query{

    private List<ParseObject> mParseObjects;

    public AdvertCreateQuery(List<ParseObject> parseObjects) {
        mParseObjects = parseObjects;
    }

    @Override
    public Data queryData() {
        List<AdvertModel> advertModels = new ArrayList<AdvertModel>();

        ActiveAndroid.beginTransaction();
        try {
            for (ParseObject parseObject : mParseObjects) {
                advertModels.add(AdvertModel.create(parseObject));
            }

            // Marked successful only after the loop finishes; if a create throws, the finally
            // block rolls all adverts back and the exception propagates.
            ActiveAndroid.setTransactionSuccessful();
        }
        finally {
            ActiveAndroid.endTransaction();
        }

        AdvertCreateData advertCreateData = new AdvertCreateData();
        advertCreateData.setAdvertModels(advertModels);

        return advertCreateData;
    }
}
