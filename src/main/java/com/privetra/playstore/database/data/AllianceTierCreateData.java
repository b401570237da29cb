/*
 * Wraps a list of AllianceTierModel as Data, so it can be handed to onDatabaseCallRespond; the
 * field is null until the setter runs.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.AllianceTierModel;

import java.util.List;

public class AllianceTierCreateData extends Data {
    private List<AllianceTierModel> mAllianceTierModelList;

    public List<AllianceTierModel> getAllianceTierModelList() {
        return mAllianceTierModelList;
    }

    public void setAllianceTierModelList(List<AllianceTierModel> allianceTierModelList) {
        mAllianceTierModelList = allianceTierModelList;
    }
}
