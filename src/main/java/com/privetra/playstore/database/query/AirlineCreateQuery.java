/*
 * Loads airline rows into the local table inside one ActiveAndroid transaction and returns the
 * models in an AirlineCreateData. Given Parse objects, it converts each one through
 * AirlineModel.create. Given a Context, it parses a bundled JSON raw resource into Airlines with
 * Gson and converts each entry in its results.
 */
package com.privetra.playstore.database.query;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privetra.playstore.R;
import com.privetra.playstore.database.data.AirlineCreateData;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.model.AirlineModel;
import com.privetra.playstore.entity.Airline;
import com.privetra.playstore.entity.Airlines;
import com.privetra.playstore.utility.ArrayConverter;
import com.parse.ParseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AirlineCreateQuery extends Query {

    private List<ParseObject> mParseObjects;
    private Context mContext;

    public AirlineCreateQuery(List<ParseObject> parseObjects){
        mParseObjects = parseObjects;
    }

    /**
     * Because mParseObjects is left null here, queryData falls through to the bundled resource.
     */
    public AirlineCreateQuery(Context context){
        mContext = context;
    }

    @Override
    public Data queryData() {
        List<AirlineModel> airlineModelList = new ArrayList <AirlineModel>();

        ActiveAndroid.beginTransaction();
        try {
            if (mParseObjects != null) {
                for (ParseObject parseObject : mParseObjects) {
                    airlineModelList.add(AirlineModel.create(parseObject));
                }
            } else {
                String airlineJSONStr = ArrayConverter.getJSONFromResources(R.raw.lbairline, mContext.getResources());
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                Airlines airlines = gson.fromJson(airlineJSONStr, Airlines.class);
                for (Airline airline : airlines.results) {
                    airlineModelList.add(AirlineModel.create(airline));
                }
            }

            // An IOException from the resource read jumps past this line, so the inserts are
            // rolled back while the partly filled list is still returned.
            ActiveAndroid.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Closes the transaction whichever way the try block ends.
            ActiveAndroid.endTransaction();
        }

        AirlineCreateData airlineCreateData = new AirlineCreateData();
        airlineCreateData.setAirlineModelList(airlineModelList);

        return airlineCreateData;
    }
}
