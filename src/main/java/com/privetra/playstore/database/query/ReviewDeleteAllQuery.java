/*
 * Calls ReviewModel.deleteAll with no surrounding transaction and returns a new
 * ReviewDeleteAllData with nothing set on it.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.ReviewDeleteAllData;
import com.privetra.playstore.database.model.ReviewModel;

public class ReviewDeleteAllQuery extends Query {

    @Override
    public Data queryData() {
        ReviewModel.deleteAll();

        ReviewDeleteAllData data = new ReviewDeleteAllData();
        return data;
    }


}
