package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.ReviewReadData;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.database.model.ReviewModel;

import java.util.List;

public class ReviewReadWhereLoungeQuery extends Query {

    private LoungeModel mLounge = null;

    public ReviewReadWhereLoungeQuery(LoungeModel lounge) {
        mLounge = lounge;
    }

    @Override
    public Data queryData() {
        // The lounge is passed straight to readAllWhereLounge. This query adds no null check or
        // filtering and returns that list as given.
        List<ReviewModel> modelList = ReviewModel.readAllWhereLounge(mLounge);
        ReviewReadData data = new ReviewReadData();
        data.setReviewModelList(modelList);
        return data;
    }

}
