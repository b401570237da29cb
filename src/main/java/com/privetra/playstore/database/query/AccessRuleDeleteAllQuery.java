/*
 * Clears the local access rule table in a single call and returns a new AccessRuleDeleteAllData;
 * the result holds no rows, and no transaction wraps the delete.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.AccessRuleDeleteAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AccessRuleModel;

public class AccessRuleDeleteAllQuery extends Query {

    @Override
    public Data queryData() {
        AccessRuleModel.deleteAll();

        AccessRuleDeleteAllData accessRuleDeleteAllData = new AccessRuleDeleteAllData();

        return accessRuleDeleteAllData;
    }

}
