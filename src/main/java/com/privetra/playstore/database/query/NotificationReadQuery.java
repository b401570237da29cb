/*
 * Reads one page of a user's notifications by passing user, limit and offset unchanged to
 * NotificationModel.readAllWhereUser, returning the list in the same NotificationReadData the
 * unpaged read uses.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.NotificationReadData;
import com.privetra.playstore.database.model.NotificationModel;

import java.util.List;

public class NotificationReadQuery extends Query {

    private String mUser = null;
    /**
     * Stored as given with no range check, so zero or negative values reach readAllWhereUser
     * unchanged.
     */
    private int mLimit = 0;
    private int mOffset = 0;

    public NotificationReadQuery(String user, int limit, int offset) {
        mUser = user;
        mLimit = limit;
        mOffset = offset;
    }

    @Override
    public Data queryData() {
        List<NotificationModel> modelList = NotificationModel.readAllWhereUser(mUser, mLimit, mOffset);

        NotificationReadData data = new NotificationReadData();
        data.setNotificationModelList(modelList);
        return data;
    }
}
