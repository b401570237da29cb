/*
 * Carries a list of AllianceModel as a Data subtype; the list reference stays null until
 * setAllianceModelList is called.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.AllianceModel;

import java.util.List;

public class AllianceCreateData extends Data {
    private List<AllianceModel> mAllianceModelList;

    public List<AllianceModel> getAllianceModelList() {
        return mAllianceModelList;
    }

    public void setAllianceModelList(List<AllianceModel> allianceModelList) {
        mAllianceModelList = allianceModelList;
    }
}
