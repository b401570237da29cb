/*
 * Reads every stored access item through AccessItemModel.readAll and returns the list in an
 * AccessItemReadAllData, with no filtering or ordering added here.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.AccessItemReadAllData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AccessItemModel;

import java.util.List;

public class AccessItemReadAllQuery extends Query {

    @Override
    public Data queryData() {
        List<AccessItemModel> accessItemModelList = AccessItemModel.readAll();

        AccessItemReadAllData accessItemReadAllData = new AccessItemReadAllData();
        accessItemReadAllData.setAccessItemModelList(accessItemModelList);

        return accessItemReadAllData;
    }

}
