/*
 * Reads all reviews for one user id through ReviewModel.readAllWhereUser and returns that list
 * unchanged inside a ReviewReadData, the same result type the lounge read uses.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.ReviewReadData;
import com.privetra.playstore.database.model.ReviewModel;

import java.util.List;

public class ReviewReadWhereUserQuery extends Query {

    private String mUserId = null;

    public ReviewReadWhereUserQuery(String userId) {
        mUserId = userId;
    }

    @Override
    public Data queryData() {
        List<ReviewModel> modelList = ReviewModel.readAllWhereUser(mUserId);

        ReviewReadData data = new ReviewReadData();

        data.setReviewModelList(modelList);
        return data;
    }
}
