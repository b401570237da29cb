/*
 * Updates lounge models by calling LoungeModel.update for each ParseObject inside one
 * ActiveAndroid transaction, returning them in input order in a LoungeUpdateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.LoungeUpdateData;
import com.privetra.playstore.database.model.LoungeModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class LoungeUpdateQuery extends Query {
    private List<ParseObject> mParseObjects;

    public LoungeUpdateQuery(List<ParseObject> parseObjects) {
        mParseObjects = parseObjects;
    }

    /**
     * The main Update query for updating a Data object.
     *
     * @return the updated data
     */
    @Override
    public Data queryData() {
        List<LoungeModel> loungeModelList = new ArrayList<>();
        ActiveAndroid.beginTransaction();

        try {
            // Needs a non-null list. For example, two objects produce a two-entry result, and none
            // produces an empty one.
            for (ParseObject parseObject: mParseObjects) {
                loungeModelList.add(LoungeModel.update(parseObject));
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // Ends the transaction on every path. If an update threw, the missing success mark
            // makes this a rollback and the exception still propagates.
            ActiveAndroid.endTransaction();
        }
        LoungeUpdateData loungeUpdateData = new LoungeUpdateData();
        loungeUpdateData.setLoungeModelList(loungeModelList);
        return loungeUpdateData;
    }
}
