/*
 * Wraps a list of PaymentCardModel as Data, so it can be passed to onDatabaseCallRespond; the list
 * is null until setPaymentCardModelList runs.
 */
package com.privetra.playstore.database.data;

import com.privetra.playstore.database.model.PaymentCardModel;

import java.util.List;

public class PaymentCardCreateData extends Data {

    private List<PaymentCardModel> mPaymentCardModelList;

    public List<PaymentCardModel> getPaymentCardModelList() {
        return mPaymentCardModelList;
    }

    public void setPaymentCardModelList(List<PaymentCardModel> paymentCardModelList) {
        mPaymentCardModelList = paymentCardModelList;
    }

}
