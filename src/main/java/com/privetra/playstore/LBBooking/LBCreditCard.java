/*
 * Holds raw card entry fields, all nullable. reset puts every field back to null so the holder can
 * be reused.
 */
package com.privetra.playstore.LBBooking;

public class LBCreditCard {
    public String cardNumber = null;
    public Integer expMonth = null;
    public Integer expYear = null;
    public String cvv = null;
    public String postalCode = null;

    public void reset() {
        this.cardNumber = null;
        this.expMonth = null;
        this.expYear = null;
        this.cvv = null;
        this.postalCode = null;
    }

}
