/*
 * Applies NotificationModel.update to each ParseObject inside one ActiveAndroid transaction and
 * returns the resulting models, in input order, in a NotificationUpdateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.NotificationUpdateData;
import com.privetra.playstore.database.model.NotificationModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class NotificationUpdateQuery extends Query {
    private List<ParseObject> mParseObjects = null;
    public NotificationUpdateQuery(List<ParseObject> objects) {
        mParseObjects = objects;
    }

    @Override
    public Data queryData() {
        List<NotificationModel> modelList = new ArrayList<>();
        ActiveAndroid.beginTransaction();
        try {
            // There is no null check on mParseObjects: a null list throws NullPointerException
            // here, and the finally block still ends the transaction unsuccessfully.
            for (ParseObject object : mParseObjects) {
                NotificationModel notificationModel = NotificationModel.update(object);
                modelList.add(notificationModel);
            }
            // Reached only when every update call returned, so a single failure leaves the whole
            // batch uncommitted.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        NotificationUpdateData data = new NotificationUpdateData();
        data.setNotificationModelList(modelList);
        return data;
    }
}
