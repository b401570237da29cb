/*
 * Maps each ParseObject to a TransactionModel via TransactionModel.create inside one ActiveAndroid
 * database transaction and returns the models, in input order, in a TransactionCreateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.TransactionCreateData;
import com.privetra.playstore.database.model.TransactionModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class TransactionCreateQuery extends Query {
    private List<ParseObject> mParseObjects = null;

    public TransactionCreateQuery(List<ParseObject> objects) {
        mParseObjects = objects;
    }

    @Override
    public Data queryData() {
        List<TransactionModel> modelList = new ArrayList<>();

        // The ActiveAndroid transaction here is a database transaction, separate from the
        // TransactionModel objects being built.
        ActiveAndroid.beginTransaction();
        try {
            for (ParseObject object : mParseObjects) {
                TransactionModel transactionModel = TransactionModel.create(object);
                modelList.add(transactionModel);
            }
            // Skipped if any create call throws, so endTransaction then drops the whole batch
            // rather than committing part of it.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        TransactionCreateData data = new TransactionCreateData();
        data.setTransactionModelList(modelList);
        return data;
    }
}
