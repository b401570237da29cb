/*
 * Holds a list of LoungeModel as Data with plain get and set access; the list is null until
 * assigned.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.LoungeModel;

import java.util.List;

public class LoungeReadWhereAirportData extends Data {
    private List<LoungeModel> mLoungeModelList;

    public List<LoungeModel> getLoungeModelList() {
        return mLoungeModelList;
    }

    public void setLoungeModelList(List<LoungeModel> loungeModelList) {
        mLoungeModelList = loungeModelList;
    }
}
