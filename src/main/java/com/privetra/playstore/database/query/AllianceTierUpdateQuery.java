/*
 * Runs AllianceTierModel.update on each ParseObject within a single ActiveAndroid transaction and
 * hands the updated models back in an AllianceTierUpdateData, keeping input order.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.AllianceTierUpdateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AllianceTierModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class AllianceTierUpdateQuery extends Query {
    private List<ParseObject> mParseObjects;

    public AllianceTierUpdateQuery(List<ParseObject> parseObjects) {
        mParseObjects = parseObjects;
    }

    /**
     * The main Update query for updating a Data object.
     *
     * @return the updated data
     */
    @Override
    public Data queryData() {
        List<AllianceTierModel> allianceTierModelList = new ArrayList<>();
        ActiveAndroid.beginTransaction();

        try {
            // The list must be non-null. With an empty list the loop does nothing and an empty
            // result is returned.
            for (ParseObject parseObject: mParseObjects) {
                allianceTierModelList.add(AllianceTierModel.update(parseObject));
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // Runs whether or not update threw. Without the success mark this ends in a rollback,
            // and any exception continues to the caller.
            ActiveAndroid.endTransaction();
        }
        AllianceTierUpdateData allianceTierUpdateData = new AllianceTierUpdateData();
        allianceTierUpdateData.setAllianceTierModelList(allianceTierModelList);
        return allianceTierUpdateData;
    }

}
