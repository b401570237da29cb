/*
 * Turns a list of ParseObjects into NotificationModel instances, one per object in list order,
 * inside a single ActiveAndroid transaction, and returns them in a NotificationCreateData.
 */
package com.privetra.playstore.database.query;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.NotificationCreateData;
import com.privetra.playstore.database.model.NotificationModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class NotificationCreateQuery extends Query {
    private List<ParseObject> mParseObjects = null;
    private Context mContext = null;

    public NotificationCreateQuery(List<ParseObject> objects) {
        mParseObjects = objects;
    }

    /**
     * With this constructor mParseObjects stays null, so queryData skips the loop and returns data
     * holding an empty list.
     */
    public NotificationCreateQuery(Context context) {
        mContext = context;
    }

    @Override
    public Data queryData() {
        List<NotificationModel> modelList = new ArrayList<>();

        // If NotificationModel.create throws, setTransactionSuccessful is skipped and the finally
        // block ends the transaction unsuccessfully; the exception propagates and no data is
        // returned.
        ActiveAndroid.beginTransaction();
        try {
            if (mParseObjects != null) {
                for (ParseObject object : mParseObjects) {
                    NotificationModel notificationModel = NotificationModel.create(object);
                    modelList.add(notificationModel);
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        NotificationCreateData data = new NotificationCreateData();
        data.setNotificationModelList(modelList);
        return data;
    }
}
