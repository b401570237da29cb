/*
 * Creates alliance tier models inside one ActiveAndroid transaction and returns them in an
 * AllianceTierCreateData. The source is a list of ParseObjects when the list constructor was used,
 * and otherwise JSON read from a raw resource through the Context. Each constructor fills one
 * field and leaves the other null.
 */
package com.privetra.playstore.database.query;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privetra.playstore.R;
import com.privetra.playstore.database.data.AllianceTierCreateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AllianceTierModel;
import com.privetra.playstore.entity.AllianceTier;
import com.privetra.playstore.entity.AllianceTiers;
import com.privetra.playstore.utility.ArrayConverter;
import com.parse.ParseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AllianceTierCreateQuery extends Query {
    private List<ParseObject> mParseObjects;
    private Context mContext;

    public AllianceTierCreateQuery(List<ParseObject> parseObjects) {
        mParseObjects = parseObjects;
    }

    public AllianceTierCreateQuery(Context context) {
        mContext = context;
    }

    /**
     * The main Create query for creating a Data object.
     *
     * @return the created data
     */
    @Override
    public Data queryData() {
        List<AllianceTierModel> allianceTierModelList = new ArrayList<>();
        ActiveAndroid.beginTransaction();

        try {
            // A null list falls through to the resource branch even when the list constructor
            // received it, and that branch then needs a Context it never got.
            if (mParseObjects != null) {
                for (ParseObject parseObject : mParseObjects) {
                    allianceTierModelList.add(AllianceTierModel.create(parseObject));
                }
            } else {
                String allianceTierJSON = ArrayConverter.getJSONFromResources(R.raw.lballiancetier, mContext.getResources());
                final GsonBuilder builder = new GsonBuilder();
                final Gson gson = builder.create();

                // Gson fills AllianceTiers from the JSON text, and its results list supplies one
                // model per entry, so two entries yield two models.
                final AllianceTiers allianceTiers = gson.fromJson(allianceTierJSON, AllianceTiers.class);

                for (AllianceTier allianceTier : allianceTiers.results) {
                    allianceTierModelList.add(AllianceTierModel.create(allianceTier));
                }
            }
            // Marks the transaction for commit only after the loop has finished. A caught
            // IOException skips this, and the finally block then rolls back.
            ActiveAndroid.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
        AllianceTierCreateData allianceTierCreateData = new AllianceTierCreateData();
        allianceTierCreateData.setAllianceTierModelList(allianceTierModelList);
        return allianceTierCreateData;
    }
}
