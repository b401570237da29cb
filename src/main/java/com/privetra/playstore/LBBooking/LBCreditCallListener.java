/*
 * Callback contract for LBCredit requests. Each overload matches one completation method, so the
 * method that fires tells which kind of result arrived.
 */
package com.privetra.playstore.LBBooking;

import com.parse.ParseException;

import java.util.ArrayList;

public interface LBCreditCallListener {
    void LBCreditCompletation(Float value);
    void LBCreditCompletation(ArrayList<LBCredit> results);
    void LBCreditCompletation(LBCredit results, Exception e);
    void LBCreditCompletation(Float value, ParseException e);
    void LBCreditCompletation(String title, Exception e);
}
