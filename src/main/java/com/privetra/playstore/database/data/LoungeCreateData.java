/*
 * Wraps a list of LoungeModel as Data; the getter returns the same reference given to
 * setLoungeModelList, or null.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.LoungeModel;

import java.util.List;

public class LoungeCreateData extends Data {
    private List<LoungeModel> mLoungeModelList;

    public List<LoungeModel> getLoungeModelList() {
        return mLoungeModelList;
    }

    public void setLoungeModelList(List<LoungeModel> loungeModelList) {
        mLoungeModelList = loungeModelList;
    }
}
