/*
 * Fills the local access item table inside one ActiveAndroid transaction and returns the created
 * models wrapped in an AccessItemCreateData. The constructor used picks the source. A list of
 * Parse objects is converted one by one. A Context makes queryData read a bundled JSON raw
 * resource, parse it with Gson and convert each entry in its results.
 */
package com.privetra.playstore.database.query;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privetra.playstore.R;
import com.privetra.playstore.database.data.AccessItemCreateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AccessItemModel;
import com.privetra.playstore.entity.AccessItem;
import com.privetra.playstore.entity.AccessItems;
import com.privetra.playstore.utility.ArrayConverter;
import com.parse.ParseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccessItemCreateQuery extends Query {

    private List<ParseObject> mParseObjects;
    private Context mContext;

    public AccessItemCreateQuery(List<ParseObject> parseObjects){
        mParseObjects = parseObjects;
    }

    /**
     * Leaves mParseObjects null, and that is what sends queryData to the raw resource branch.
     */
    public AccessItemCreateQuery(Context context){
        mContext = context;
    }

    @Override
    public Data queryData() {
        List<AccessItemModel> accessItemModelList = new ArrayList <AccessItemModel>();

        ActiveAndroid.beginTransaction();
        try {
            if (mParseObjects != null) {
                for (ParseObject parseObject : mParseObjects) {
                    accessItemModelList.add(AccessItemModel.create(parseObject));
                }
            } else {
                String accessItemJSONStr = ArrayConverter.getJSONFromResources(R.raw.lbaccessitem, mContext.getResources());
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                AccessItems accessItems = gson.fromJson(accessItemJSONStr, AccessItems.class);
                for (AccessItem accessItem : accessItems.results) {
                    accessItemModelList.add(AccessItemModel.create(accessItem));
                }
            }

            // Reached only when every create succeeded. If reading the resource throws
            // IOException, this line is skipped and endTransaction rolls the inserts back, but the
            // list built up to that point is still returned.
            ActiveAndroid.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Runs on every path, so the transaction opened above is always closed.
            ActiveAndroid.endTransaction();
        }

        AccessItemCreateData accessItemCreateData = new AccessItemCreateData();
        accessItemCreateData.setAccessItemModelList(accessItemModelList);

        return accessItemCreateData;
    }
}
