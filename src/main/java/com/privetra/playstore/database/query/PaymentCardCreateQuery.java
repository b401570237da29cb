/*
 * Builds a PaymentCardModel from each ParseObject via PaymentCardModel.create, all inside one
 * ActiveAndroid transaction, and returns the models in input order in a PaymentCardCreateData.
 */
package com.privetra.playstore.database.query;

import com.activeandroid.ActiveAndroid;
import com.privetra.playstore.database.data.Data;
import com.privetra.playstore.database.data.PaymentCardCreateData;
import com.privetra.playstore.database.model.PaymentCardModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class PaymentCardCreateQuery extends Query {
    private List<ParseObject> mParseObjects = null;

    public PaymentCardCreateQuery(List<ParseObject> objects) {
        mParseObjects = objects;
    }

    @Override
    public Data queryData() {
        List<PaymentCardModel> modelList = new ArrayList<>();

        ActiveAndroid.beginTransaction();
        try {
            // The list must be non-null; an empty list still begins and commits an empty
            // transaction and yields data with an empty list.
            for (ParseObject object : mParseObjects) {
                PaymentCardModel paymentCardModel = PaymentCardModel.create(object);
                modelList.add(paymentCardModel);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // Runs on both the normal and the exception path, so the transaction is never left
            // open.
            ActiveAndroid.endTransaction();
        }

        PaymentCardCreateData data = new PaymentCardCreateData();
        data.setPaymentCardModelList(modelList);
        return data;
    }
}
