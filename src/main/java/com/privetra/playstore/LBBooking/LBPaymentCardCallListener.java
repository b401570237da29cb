/*
 * Single callback for LBPaymentCard requests: a result string or null, plus the error if there is
 * one.
 */
package com.privetra.playstore.LBBooking;

public interface LBPaymentCardCallListener {
    void completion(String results, Exception e);

}
