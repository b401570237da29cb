package com.privetra.playstore.LBBooking;

/**
 * Results of an LBBooking. The Boolean overload ends a purchase (success when the error is null);
 * the String overload reports the outcome of a cancel, with the transaction id.
 */
public interface LBBookingCallListener {
    void completion(String identifier, Exception e);
    void completion(Boolean success, Exception e);
}
