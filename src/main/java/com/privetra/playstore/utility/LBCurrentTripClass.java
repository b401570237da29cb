package com.privetra.playstore.utility;

/**
 * Travel class of a trip segment, ranked by cabin: Invalid < Economy < EconomyPlus < Business <
 * First.
 */
public enum LBCurrentTripClass {
    kLBCurrentTripClassInvalid(0),
    kLBCurrentTripClassBusiness(3),
    kLBCurrentTripClassEconomy(1),
    kLBCurrentTripClassEconomyPlus(2),
    kLBCurrentTripClassFirst(4);

    private final int mRank;

    LBCurrentTripClass(int rank) {
        mRank = rank;
    }

    /**
     * True when first ranks above second. A null class ranks as Invalid.
     */
    public static boolean compare(LBCurrentTripClass first, LBCurrentTripClass second) {
        int firstRank = (first == null) ? 0 : first.mRank;
        int secondRank = (second == null) ? 0 : second.mRank;
        return firstRank > secondRank;
    }
}
