/*
 * Calls VoteReviewModel.deleteAll outside any transaction and returns a new
 * VoteReviewDeleteAllData with nothing set on it.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.VoteReviewDeleteAllData;
import com.privetra.playstore.database.model.VoteReviewModel;

public class VoteReviewDeleteAllQuery extends Query {

    @Override
    public Data queryData() {
        VoteReviewModel.deleteAll();

        VoteReviewDeleteAllData data = new VoteReviewDeleteAllData();
        return data;
    }
}
