/*
 * Builds airport models inside one ActiveAndroid transaction, from a list of ParseObjects or, when
 * there is none, from JSON in a raw resource, and returns them in an AirportCreateData. The
 * constructor used picks the source: each one sets one field and leaves the other null.
 */
package com.privetra.playstore.database.query;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privetra.playstore.R;
import com.privetra.playstore.database.data.AirportCreateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.entity.Airport;
import com.privetra.playstore.entity.Airports;
import com.privetra.playstore.utility.ArrayConverter;
import com.parse.ParseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AirportCreateQuery extends Query{
    private List<ParseObject> mParseObjects;
    private Context mContext;

    public AirportCreateQuery(List<ParseObject> parseObjects) {
        mParseObjects = parseObjects;
    }

    public AirportCreateQuery(Context context) {
        mContext = context;
    }

    /**
     * The main Create query for creating a Data object.
     *
     * @return the created data
     */
    @Override
    public Data queryData() {
        List<AirportModel> airportModels = new ArrayList<>();
        ActiveAndroid.beginTransaction();

        try {
            // A null list selects the resource branch, which needs mContext, and only the Context
            // constructor sets it.
            if (mParseObjects != null) {
                for (ParseObject parseObject: mParseObjects) {
                    airportModels.add(AirportModel.create(parseObject));
                }
            } else {
                String airportJSON = ArrayConverter.getJSONFromResources(R.raw.lbairport, mContext.getResources());
                final GsonBuilder builder = new GsonBuilder();
                final Gson gson = builder.create();

                // Gson maps the JSON into Airports, whose results list drives the loop below.
                final Airports airports = gson.fromJson(airportJSON,Airports.class);

                for (Airport airport: airports.results) {
                    airportModels.add(AirportModel.create(airport));
                }
            }
            // Reached only when nothing threw. If reading the resource throws IOException, the
            // transaction ends unmarked and SQLite rolls it back, yet the models built so far are
            // still returned.
            ActiveAndroid.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        AirportCreateData airportCreateData = new AirportCreateData();
        airportCreateData.setAirportModels(airportModels);
        return airportCreateData;
    }
}
