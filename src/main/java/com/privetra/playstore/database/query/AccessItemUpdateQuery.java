/*
 * Applies a batch of Parse objects to the stored access items through AccessItemModel.update
 * inside a single transaction, and returns the resulting models in an AccessItemUpdateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.AccessItemUpdateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AccessItemModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class AccessItemUpdateQuery extends Query {

    private List<ParseObject> mParseObjects;

    public AccessItemUpdateQuery(List<ParseObject> parseObjects){
        mParseObjects = parseObjects;
    }

    @Override
    public Data queryData() {
        List<AccessItemModel> accessItemModelList = new ArrayList<AccessItemModel>();

        ActiveAndroid.beginTransaction();
        try {
            for (ParseObject parseObject : mParseObjects) {
                accessItemModelList.add(AccessItemModel.update(parseObject));
            }

            // There is no catch block: if any update throws, this line is skipped, endTransaction
            // rolls back the whole batch and the exception leaves queryData.
            ActiveAndroid.setTransactionSuccessful();
        }
        finally {
            ActiveAndroid.endTransaction();
        }

        AccessItemUpdateData accessItemUpdateData = new AccessItemUpdateData();
        accessItemUpdateData.setAccessItemModelList(accessItemModelList);

        return accessItemUpdateData;
    }
}
