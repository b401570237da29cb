/*
 * Wraps a list of VoteReviewModel as Data so it fits onDatabaseCallRespond; the list reference is
 * null until setVoteReviewModelList is called.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.VoteReviewModel;

import java.util.List;

public class VoteReviewCreateData extends Data {
    private List<VoteReviewModel> mVoteReviewModelList;

    public List<VoteReviewModel> getVoteReviewModelList() {
        return mVoteReviewModelList;
    }

    public void setVoteReviewModelList(List<VoteReviewModel> voteReviewModelList) {
        mVoteReviewModelList = voteReviewModelList;
    }
}
