/*
 * Creates a ReviewModel for each ParseObject via ReviewModel.create inside one ActiveAndroid
 * transaction and returns the models, in input order, in a ReviewCreateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.ReviewCreateData;
import com.privetra.playstore.database.model.ReviewModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class ReviewCreateQuery extends Query {
    private List<ParseObject> mParseObjects = null;
    public ReviewCreateQuery(List<ParseObject> objects) {
        mParseObjects = objects;
    }

    @Override
    public Data queryData() {
        List<ReviewModel> modelList = new ArrayList<>();
        ActiveAndroid.beginTransaction();
        try {
            // mParseObjects must not be null; a null list throws here and the finally block ends
            // the transaction unsuccessfully.
            for (ParseObject object : mParseObjects) {
                ReviewModel reviewModel = ReviewModel.create(object);
                modelList.add(reviewModel);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // Built only after the transaction ends normally, so a caller never receives a partly
        // filled list.
        ReviewCreateData data = new ReviewCreateData();
        data.setReviewModelList(modelList);
        return data;
    }
}
