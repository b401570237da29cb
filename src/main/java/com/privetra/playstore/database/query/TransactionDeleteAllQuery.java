/*
 * Calls TransactionModel.deleteAll with no database transaction around it and returns a new
 * TransactionDeleteAllData with nothing set on it.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.TransactionDeleteAllData;
import com.privetra.playstore.database.model.TransactionModel;

public class TransactionDeleteAllQuery extends Query {

    @Override
    public Data queryData() {
        TransactionModel.deleteAll();

        TransactionDeleteAllData data = new TransactionDeleteAllData();
        return data;
    }
}
