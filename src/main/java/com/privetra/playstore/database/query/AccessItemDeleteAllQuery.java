/*
 * Removes every row from the local access item table and returns a new AccessItemDeleteAllData as
 * the result; no transaction is opened and no rows are carried back.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.AccessItemDeleteAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AccessItemModel;

public class AccessItemDeleteAllQuery extends Query {

    @Override
    public Data queryData() {
        AccessItemModel.deleteAll();

        AccessItemDeleteAllData accessItemDeleteAllData = new AccessItemDeleteAllData();

        return accessItemDeleteAllData;
    }

}
