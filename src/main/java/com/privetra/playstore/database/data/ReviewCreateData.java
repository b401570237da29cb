/*
 * Carries a list of ReviewModel as a Data subtype; the field is null until setReviewModelList
 * assigns it.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.ReviewModel;

import java.util.List;

public class ReviewCreateData extends Data {

    private List<ReviewModel> mReviewModelList;

    public List<ReviewModel> getReviewModelList() {
        return mReviewModelList;
    }

    public void setReviewModelList(List<ReviewModel> reviewModelList) {
        mReviewModelList = reviewModelList;
    }

}
