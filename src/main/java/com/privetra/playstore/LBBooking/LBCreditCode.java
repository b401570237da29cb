/*
 * Code and value pair that LBCredit caches in Preferences for the sharing code.
 */
package com.privetra.playstore.LBBooking;

public class LBCreditCode {
    public String creditCode = null;
    public Float creditValue = null;
}
