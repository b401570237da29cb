/*
 * Turns a list of ParseObjects into image models via ImageModel.create within one ActiveAndroid
 * transaction and returns them in an ImageCreateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.ImageCreateData;
import com.privetra.playstore.database.model.ImageModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class ImageCreateQuery extends Query {
    private List<ParseObject> mParseObjects;

    public ImageCreateQuery(List<ParseObject> parseObjects) {
        mParseObjects = parseObjects;
    }

    /**
     * The main Create query for creating a Data object.
     *
     * @return the created data
     */
    @Override
    public Data queryData() {
        List<ImageModel> imageModelList = new ArrayList<>();
        ActiveAndroid.beginTransaction();

        try {
            // The list must be non-null. An empty list commits an empty transaction and returns an
            // empty result.
            for (ParseObject parseObject: mParseObjects) {
                imageModelList.add(ImageModel.create(parseObject));
            }
            // Skipped if create throws, which makes endTransaction roll back every image created
            // so far before the exception leaves.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        ImageCreateData imageCreateData = new ImageCreateData();
        imageCreateData.setImageModelList(imageModelList);
        return imageCreateData;
    }
}
