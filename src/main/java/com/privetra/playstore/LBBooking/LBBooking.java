package com.privetra.playstore.LBBooking;

import com.privetra.playstore.database.model.LoungeModel;

import java.util.List;

/**
 * One purchase: reserves units of an inventory item (cloud reserveInventory), then pays for the
 * booking (cloud createTransaction) with the payment card and/or credit. transactionId is set once
 * the transaction exists. A cancelled booking reports no success; its transaction is cancelled.
 */
public class LBBooking {

    public LBInventoryItem inventoryItem = null;
    public LoungeModel lounge = null;
    public Integer units = null;
    public String bookingId = null;
    public String transactionId = null;

    private LBPayment mPayment;
    private Boolean mUseCredit;
    private LBBookingEngine mEngine;
    private LBBookingCallListener mListener;
    private boolean mFinished = false;
    private boolean mCancelled = false;

    public LBBooking(LBPayment payment, Boolean useCredit, LBBookingEngine engine, LBBookingCallListener listener) {
        mPayment = payment;
        mUseCredit = useCredit;
        mEngine = engine;
        mListener = listener;
    }

    public void reserveAndTransactWithCompletion() {
        mEngine.setListener(new EngineListener() {
            @Override
            public void completion(String reservedBookingId, Exception e) {
                if (mCancelled) {
                    return;
                }
                if (e != null || reservedBookingId == null) {
                    finish(e != null ? e : new Exception("Inventory is currently unavailable."));
                    return;
                }
                bookingId = reservedBookingId;
                transact();
            }
        });
        mEngine.reserveInventory(inventoryItem != null ? inventoryItem.objectId : null, units);
    }

    private void transact() {
        mEngine.setListener(new EngineListener() {
            @Override
            public void completion(String newTransactionId, Exception e) {
                if (e == null && newTransactionId == null) {
                    e = new Exception("The transaction could not be created.");
                }
                transactionId = newTransactionId;
                if (mCancelled) {
                    if (transactionId != null) {
                        cancel();
                    }
                    return;
                }
                finish(e);
            }
        });
        mEngine.createTransactionForBooking(bookingId, mPayment, mUseCredit);
    }

    private void finish(Exception e) {
        mFinished = true;
        mListener.completion(e == null, e);
    }

    /**
     * Stops a booking that has not finished yet: no result is reported, and its transaction is
     * cancelled as soon as it exists. A finished booking is left as it is.
     */
    public void cancelTransactionWithCompletion() {
        if (!mFinished) {
            mCancelled = true;
        }
    }

    private void cancel() {
        mEngine.setListener(new EngineListener() {
            @Override
            public void completion(Boolean success, Exception e) {
                mListener.completion(transactionId, e);
            }
        });
        mEngine.cancelTransaction(transactionId);
    }

    /** Ignores every engine result; each use overrides the one it waits for. */
    public static class EngineListener implements LBBookingEngineCallListener {
        public void completion(String title, Exception error) { }
        public void completion(LBBookingOrder bookingOrder, Exception error) { }
        public void completion(LBBookingLounge bookingLounge, Exception error) { }
        public void completion(List<LBBookingLounge> bookingLounge, Exception error) { }
        public void completion(Boolean success, Exception error) { }
    }
}
