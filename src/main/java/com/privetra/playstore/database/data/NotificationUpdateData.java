/*
 * Carries a list of NotificationModel as a Data subtype; setNotificationModelList stores the given
 * reference as is, starting from null.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.NotificationModel;

import java.util.List;

public class NotificationUpdateData extends Data {
    private List<NotificationModel> mNotificationModelList;

    public List<NotificationModel> getNotificationModelList() {
        return mNotificationModelList;
    }

    public void setNotificationModelList(List<NotificationModel> notificationModelList) {
        mNotificationModelList = notificationModelList;
    }
}
