/*
 * Parse subclass for the "LBTransaction" class. It holds the amount, card, confirmation, status,
 * user and credit flag in plain Java fields, which are not Parse columns.
 */
package com.privetra.playstore.LBBooking;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("LBTransaction")
public class LBTransaction extends ParseObject {
    public Integer amount = null;
    public LBPaymentCard payment = null;
    public String paymentConfirmation = null;
    public String status = null;
    public ParseUser user = null;
    public boolean useCredit = false;


}
