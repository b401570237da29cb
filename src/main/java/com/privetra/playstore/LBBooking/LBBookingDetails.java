package com.privetra.playstore.LBBooking;

/**
 * The last confirmed booking, as saved by Preferences.setLBBookingDetails.
 */
public class LBBookingDetails {
    public String objectId;
    public String createdAt;
    public String confirmationId;
    public String bookingId;
}
