package com.privetra.playstore.utility;

import com.privetra.playstore.LBBooking.LBBookingOrder;
import com.privetra.playstore.LBBooking.LBPaymentCard;

/**
 * One row of the payments list: the Google Pay row, a card, a section label or a past booking.
 */
public class PaymentsItem {

    public enum PaymentsItemType {
        GOOGLE_PAY, CARD, LABEL, BOOKING
    }

    public PaymentsItemType mItemType;
    public LBPaymentCard mCard;
    public LBBookingOrder mBooking;
}
