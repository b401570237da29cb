/*
 * Creates lounge models in one ActiveAndroid transaction and returns them in a LoungeCreateData.
 * With the list constructor they come from ParseObjects, and with the Context constructor they
 * come from JSON in a raw resource parsed by Gson. Each constructor sets one of the two fields,
 * and queryData branches on whether the list is null.
 */
package com.privetra.playstore.database.query;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privetra.playstore.R;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.LoungeCreateData;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.entity.Lounge;
import com.privetra.playstore.entity.Lounges;
import com.privetra.playstore.utility.ArrayConverter;
import com.parse.ParseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoungeCreateQuery extends Query {
    private List<ParseObject> mParseObjects;
    private Context mContext;

    public LoungeCreateQuery(List<ParseObject> parseObjects) {
        mParseObjects = parseObjects;
    }

    public LoungeCreateQuery(Context context) {
        mContext = context;
    }

    /**
     * The main Create query for creating a Data object.
     *
     * @return the created data
     */
    @Override
    public Data queryData() {
        List<LoungeModel> loungeModelList = new ArrayList<>();
        ActiveAndroid.beginTransaction();

        try {
            // A null list sends control to the resource branch, which reads mContext, a field set
            // only by the Context constructor.
            if (mParseObjects != null) {
                for (ParseObject parseObject: mParseObjects) {
                    loungeModelList.add(LoungeModel.create(parseObject));
                }
            } else {
                String loungeJSON = ArrayConverter.getJSONFromResources(R.raw.lblounge, mContext.getResources());
                final GsonBuilder builder = new GsonBuilder();
                final Gson gson = builder.create();

                final Lounges lounges = gson.fromJson(loungeJSON,Lounges.class);

                for (Lounge lounge : lounges.results) {
                    loungeModelList.add(LoungeModel.create(lounge));
                }
            }
            // Reached after either branch completes. An IOException from reading the resource
            // skips this, so endTransaction rolls back while the partial list is still returned.
            ActiveAndroid.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
        LoungeCreateData loungeCreateData = new LoungeCreateData();
        loungeCreateData.setLoungeModelList(loungeModelList);
        return loungeCreateData;
    }
}
