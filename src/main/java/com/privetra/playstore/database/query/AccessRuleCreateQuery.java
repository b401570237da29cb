/*
 * Populates the local access rule table within one ActiveAndroid transaction and hands back the
 * new models in an AccessRuleCreateData. With a list of Parse objects, each one is converted
 * through AccessRuleModel.create. With a Context, queryData instead reads a bundled JSON raw
 * resource, decodes it with Gson into AccessRules and converts each of its results.
 */
package com.privetra.playstore.database.query;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privetra.playstore.R;
import com.privetra.playstore.database.data.AccessRuleCreateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AccessRuleModel;
import com.privetra.playstore.entity.AccessRule;
import com.privetra.playstore.entity.AccessRules;
import com.privetra.playstore.utility.ArrayConverter;
import com.parse.ParseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccessRuleCreateQuery extends Query {

    private List<ParseObject> mParseObjects;
    private Context mContext;

    public AccessRuleCreateQuery(List<ParseObject> parseObjects) {
        mParseObjects = parseObjects;
    }

    /**
     * mParseObjects stays null with this constructor, which makes queryData take the resource
     * branch.
     */
    public AccessRuleCreateQuery(Context context) {
        mContext = context;
    }

    @Override
    public Data queryData() {
        List<AccessRuleModel> accessRuleModelList = new ArrayList<AccessRuleModel>();

        ActiveAndroid.beginTransaction();
        try {
            if (mParseObjects != null) {
                for (ParseObject parseObject : mParseObjects) {
                    accessRuleModelList.add(AccessRuleModel.create(parseObject));
                }
            }
            else {
                String accessRuleJSONStr = ArrayConverter.getJSONFromResources(R.raw.lbaccessrule, mContext.getResources());
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                AccessRules accessRules = gson.fromJson(accessRuleJSONStr, AccessRules.class);
                for (AccessRule accessRule: accessRules.results) {
                    accessRuleModelList.add(AccessRuleModel.create(accessRule));
                }
            }

            // Skipped when the resource read throws IOException. In that case endTransaction
            // discards every insert made so far, though the models already added to the list are
            // still returned.
            ActiveAndroid.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Ends the transaction on success, on the caught IOException and on any other
            // exception alike.
            ActiveAndroid.endTransaction();
        }

        AccessRuleCreateData accessRuleCreateData = new AccessRuleCreateData();
        accessRuleCreateData.setmAccessRuleModelList(accessRuleModelList);

        return accessRuleCreateData;
    }
}
