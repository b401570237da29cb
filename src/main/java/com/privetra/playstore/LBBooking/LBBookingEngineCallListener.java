/*
 * Receives every LBBookingEngine result; the overload is picked by result type, and a non-null
 * error means the call failed.
 */
package com.privetra.playstore.LBBooking;

import java.util.List;

public interface LBBookingEngineCallListener {
    void completion(String title, Exception error);
    void completion(LBBookingOrder bookingOrder, Exception error);
    void completion(LBBookingLounge bookingLounge, Exception error);
    void completion(List<LBBookingLounge> bookingLounge, Exception error);
    void completion(Boolean success, Exception error);
}
