/*
 * Reads all notifications for one user through NotificationModel.readAllWhereUser and returns that
 * list unchanged inside a NotificationReadData; no transaction is opened here.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.NotificationReadData;
import com.privetra.playstore.database.model.NotificationModel;

import java.util.List;

public class NotificationReadAllQuery extends Query {

    /**
     * Passed as is to readAllWhereUser; null if the constructor was given null.
     */
    private String mUser = null;

    public NotificationReadAllQuery(String user) {
        mUser = user;
    }

    @Override
    public Data queryData() {
        List<NotificationModel> modelList = NotificationModel.readAllWhereUser(mUser);

        NotificationReadData data = new NotificationReadData();
        data.setNotificationModelList(modelList);
        return data;
    }
}
