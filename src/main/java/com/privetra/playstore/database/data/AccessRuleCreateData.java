/*
 * Wraps a list of AccessRuleModel as Data; its accessors are named getmAccessRuleModelList and
 * setmAccessRuleModelList, and the list starts null.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.AccessRuleModel;

import java.util.List;

public class AccessRuleCreateData extends Data {

    private List<AccessRuleModel> mAccessRuleModelList;

    public List<AccessRuleModel> getmAccessRuleModelList() {
        return mAccessRuleModelList;
    }

    public void setmAccessRuleModelList(List<AccessRuleModel> accessRuleModelList) {
        mAccessRuleModelList = accessRuleModelList;
    }

}
