/*
 * Updates alliance models from a list of ParseObjects, one AllianceModel.update call per element,
 * inside a single ActiveAndroid transaction, and returns them in an AllianceUpdateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.AllianceUpdateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AllianceModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class AllianceUpdateQuery extends Query {
    private List<ParseObject> mParseObjects;

    public AllianceUpdateQuery(List<ParseObject> parseObjects) {
        mParseObjects = parseObjects;
    }

    /**
     * The main Update query for updating a Data object.
     *
     * @return the updated data
     */
    @Override
    public Data queryData() {
        List<AllianceModel> allianceModelList = new ArrayList<>();
        ActiveAndroid.beginTransaction();

        try {
            // Order is kept: for objects A and B the result list is the model from A followed by
            // the one from B.
            for (ParseObject parseObject: mParseObjects) {
                allianceModelList.add(AllianceModel.update(parseObject));
            }
            // Only reached when every update returned. A throw leaves the transaction unmarked, so
            // the finally block rolls it back.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        AllianceUpdateData allianceUpdateData = new AllianceUpdateData();
        allianceUpdateData.setAllianceModelList(allianceModelList);
        return allianceUpdateData;
    }
}
