/*
 * Wraps a list of CheckInModel as Data; the list stays null until setCheckInModelList is called.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.CheckInModel;

import java.util.List;

public class CheckInCreateData extends Data {
    private List<CheckInModel> mCheckInModelList;

    public List<CheckInModel> getCheckInModelList() {
        return mCheckInModelList;
    }

    public void setCheckInModelList(List<CheckInModel> checkInModelList) {
        mCheckInModelList = checkInModelList;
    }
}
