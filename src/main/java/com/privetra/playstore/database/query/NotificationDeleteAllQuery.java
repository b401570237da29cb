/*
 * Calls NotificationModel.deleteAll with no transaction around it, then returns a new
 * NotificationDeleteAllData with nothing set on it as the result.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.NotificationDeleteAllData;
import com.privetra.playstore.database.model.NotificationModel;

public class NotificationDeleteAllQuery extends Query {

    @Override
    public Data queryData() {
        NotificationModel.deleteAll();

        NotificationDeleteAllData data = new NotificationDeleteAllData();
        return data;
    }
}
