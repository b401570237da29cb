/*
 * Loads the access items given by AccessItemModel.readAllWhereMembership and returns them in an
 * AccessItemReadAllData, the same wrapper used by the unfiltered read, so consumers need no
 * separate handling.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.AccessItemReadAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AccessItemModel;

import java.util.List;

public class AccessItemReadWhereMembershipQuery extends Query{

    @Override
    public Data queryData() {
        List<AccessItemModel> accessItemModelList = AccessItemModel.readAllWhereMembership();

        AccessItemReadAllData accessItemReadAllData = new AccessItemReadAllData();
        accessItemReadAllData.setAccessItemModelList(accessItemModelList);

        return accessItemReadAllData;
    }

}
