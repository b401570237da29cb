/*
 * Creates one VoteReviewModel per ParseObject via VoteReviewModel.create within a single
 * ActiveAndroid transaction and returns the models in input order inside a VoteReviewCreateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.VoteReviewCreateData;
import com.privetra.playstore.database.model.VoteReviewModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class VoteReviewCreateQuery extends Query {
    private List<ParseObject> mParseObjects = null;

    public VoteReviewCreateQuery(List<ParseObject> objects) {
        mParseObjects = objects;
    }

    @Override
    public Data queryData() {
        List<VoteReviewModel> modelList = new ArrayList<>();
        ActiveAndroid.beginTransaction();
        try {
            // A null mParseObjects throws NullPointerException here; an empty list commits an
            // empty transaction and returns an empty model list.
            for (ParseObject object : mParseObjects) {
                VoteReviewModel voteReviewModel = VoteReviewModel.create(object);
                modelList.add(voteReviewModel);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // Always runs, committing only if setTransactionSuccessful was reached.
            ActiveAndroid.endTransaction();
        }

        VoteReviewCreateData data = new VoteReviewCreateData();
        data.setVoteReviewModelList(modelList);
        return data;
    }
}
