/*
 * Runs AccessRuleModel.update for each given Parse object within one transaction and returns the
 * updated models in an AccessRuleUpdateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.AccessRuleUpdateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AccessRuleModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class AccessRuleUpdateQuery extends Query {

    private List<ParseObject> mParseObjects;

    public AccessRuleUpdateQuery(List<ParseObject> parseObjects) {
        mParseObjects = parseObjects;
    }

    @Override
    public Data queryData() {
        List<AccessRuleModel> accessRuleModelList = new ArrayList<AccessRuleModel>();

        ActiveAndroid.beginTransaction();
        try {
            for (ParseObject parseObject : mParseObjects) {
                accessRuleModelList.add(AccessRuleModel.update(parseObject));
            }

            // Without a catch, any exception from an update skips this line, so the finally block
            // rolls back every change in the batch and the exception reaches the caller.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        AccessRuleUpdateData accessRuleUpdateData = new AccessRuleUpdateData();
        accessRuleUpdateData.setAccessRuleModelList(accessRuleModelList);

        return accessRuleUpdateData;
    }
}
