/*
 * Calls PaymentCardModel.deleteAll outside any transaction and returns a fresh
 * PaymentCardDeleteAllData with nothing set on it.
 */
package com.privetra.playstore.database.query;

import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.PaymentCardDeleteAllData;
import com.privetra.playstore.database.model.PaymentCardModel;

public class PaymentCardDeleteAllQuery extends Query {

    @Override
    public Data queryData() {
        PaymentCardModel.deleteAll();

        PaymentCardDeleteAllData data = new PaymentCardDeleteAllData();
        return data;
    }
}
