/*
 * Creates alliance models in one ActiveAndroid transaction, either from a list of ParseObjects or
 * from JSON stored as a raw resource, and returns them in an AllianceCreateData. Each constructor
 * sets only one field, and that choice decides which branch queryData takes.
 */
package com.privetra.playstore.database.query;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privetra.playstore.R;
import com.privetra.playstore.database.data.AllianceCreateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AllianceModel;
import com.privetra.playstore.entity.Alliance;
import com.privetra.playstore.entity.Alliances;
import com.privetra.playstore.utility.ArrayConverter;
import com.parse.ParseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AllianceCreateQuery extends Query {
    /**
     * Non-null only through the list constructor, and whether it is set is the switch between the
     * two sources.
     */
    private List<ParseObject> mParseObjects;
    private Context mContext;

    public AllianceCreateQuery(List<ParseObject> parseObjects) {
        mParseObjects = parseObjects;
    }

    public AllianceCreateQuery(Context context) {
        mContext = context;
    }

    /**
     * The main Create query for creating a Data object.
     *
     * @return the created data
     */
    @Override
    public Data queryData() {
        List<AllianceModel> allianceModelList = new ArrayList<>();
        ActiveAndroid.beginTransaction();

        try {
            if (mParseObjects != null) {
                for (ParseObject parseObject : mParseObjects) {
                    allianceModelList.add(AllianceModel.create(parseObject));
                }
            } else {
                // Runs only with mParseObjects null, so mContext must have been set by the Context
                // constructor or this dereference fails.
                String allianceJSON = ArrayConverter.getJSONFromResources(R.raw.lballiance, mContext.getResources());
                final GsonBuilder builder = new GsonBuilder();
                final Gson gson = builder.create();

                final Alliances alliances = gson.fromJson(allianceJSON, Alliances.class);

                for (Alliance alliance : alliances.results) {
                    allianceModelList.add(AllianceModel.create(alliance));
                }
            }
            // Skipped when an IOException is caught, so endTransaction rolls the work back while
            // the method still returns the models collected up to that point.
            ActiveAndroid.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
        AllianceCreateData allianceCreateData = new AllianceCreateData();
        allianceCreateData.setAllianceModelList(allianceModelList);
        return allianceCreateData;
    }
}
