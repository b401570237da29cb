/*
 * Holds a list of AccessRuleModel as Data; the getter returns the same list reference given to the
 * setter, null before that.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.AccessRuleModel;

import java.util.List;

public class AccessRuleUpdateData extends Data {
    private List<AccessRuleModel> mAccessRuleModelList;

    public List<AccessRuleModel> getAccessRuleModelList() {
        return mAccessRuleModelList;
    }

    public void setAccessRuleModelList(List<AccessRuleModel> accessRuleModelList) {
        mAccessRuleModelList = accessRuleModelList;
    }
}
