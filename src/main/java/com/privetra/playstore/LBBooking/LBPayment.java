/*
 * Describes how a booking is paid: by a stored card or by a fixed Apple Pay marker. getPaymentId
 * works out an id from the type once and keeps it. getCard loads the card from Parse by that id.
 */
package com.privetra.playstore.LBBooking;

import com.privetra.playstore.utility.Logcat;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class LBPayment {

    public enum LBPaymentType {
        LBPaymentTypeNone,
        LBPaymentTypeCard,
        LBPaymentTypeApplePay
    }

    /**
     * Memoised: once it is non-null, later changes to type or card do not change it.
     */
    private String mPaymentId = null;

    public LBPaymentType type = LBPaymentType.LBPaymentTypeCard;

    public LBPaymentCard card = null;

    public LBPaymentCard getCard() {
        LBPaymentCard paymentCard = null;

        if(type == LBPaymentType.LBPaymentTypeCard) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("LBPaymentCard");

            try {
                // Blocking query on the calling thread. A failed lookup is logged and null is
                // returned.
                paymentCard = (LBPaymentCard) query.get(getPaymentId());
            } catch (ParseException e) {
                Logcat.e(e.getMessage(),e);
            }
        }
        return paymentCard;
    }

    public String getPaymentId() {
        if(mPaymentId != null) {
            return mPaymentId;
        }

        switch (type) {
            case LBPaymentTypeNone:
                // Do Nothing
                break;
            case LBPaymentTypeCard:
                if(card != null) {
                    mPaymentId = card.getObjectId();
                }
                break;
            case LBPaymentTypeApplePay:
                mPaymentId = "Apple Pay";
                break;

            default:
                break;

        }

        return mPaymentId;
    }

    public String description() {
        String description = null;

        if(card != null) {
            // Uses the local last4 field and fetches nothing.
            description = card.last4;
        }
        return description;
    }

}
