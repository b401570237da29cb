/*
 * Loads amenity data from JSON stored as a raw resource, turns each entry into a model with
 * AmenityModel.create inside one ActiveAndroid transaction, and returns the models in an
 * AmenityCreateData. There is no ParseObject path, so the Context is required for every call.
 */
package com.privetra.playstore.database.query;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privetra.playstore.R;
import com.privetra.playstore.database.data.AmenityCreateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AmenityModel;
import com.privetra.playstore.entity.Amenities;
import com.privetra.playstore.entity.Amenity;
import com.privetra.playstore.utility.ArrayConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AmenityCreateQuery extends Query{
    private Context mContext;
    public AmenityCreateQuery(Context context) {
        mContext = context;
    }

    /**
     * The main Create query for creating a Data object.
     *
     * @return the created data
     */
    @Override
    public Data queryData() {
        List<AmenityModel> amenityModelList = new ArrayList<>();
        ActiveAndroid.beginTransaction();

        try {
            // A null context from the constructor fails here, before any model is made.
            String amenityJSON = ArrayConverter.getJSONFromResources(R.raw.lbamenity, mContext.getResources());
            final GsonBuilder builder = new GsonBuilder();
            final Gson gson = builder.create();

            // Gson maps the JSON into Amenities. For example, five entries in its results list
            // yield five models in that order.
            final Amenities amenities = gson.fromJson(amenityJSON,Amenities.class);

            for (Amenity amenity: amenities.results) {
                amenityModelList.add(AmenityModel.create(amenity));
            }

            // Skipped on IOException, so endTransaction rolls back, and the caller then gets
            // whatever models were collected before the failure.
            ActiveAndroid.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        AmenityCreateData amenityCreateData = new AmenityCreateData();
        amenityCreateData.setAmenityModelList(amenityModelList);
        return amenityCreateData;

    }
}
