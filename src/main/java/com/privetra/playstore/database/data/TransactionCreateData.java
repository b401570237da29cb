package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.TransactionModel;

import java.util.List;

/**
 * LIST IS NULL UNTIL SET; THE SAME LIST OBJECT IS SHARED.
 */
public class TransactionCreateData extends Data {
    private List<TransactionModel> mTransactionModelList;

    public List<TransactionModel> getTransactionModelList() {
        return mTransactionModelList;
    }

    public void setTransactionModelList(List<TransactionModel> transactionModelList) {
        mTransactionModelList = transactionModelList;
    }
}
