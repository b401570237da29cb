package com.privetra.playstore.utility;

/**
 * How the trip passes an airport: leaving from it, arriving at it, or both (a connection).
 */
public enum LBCurrentTripAirportSegment {
    kLBCurrentTripAirportSegmentInvalid,
    kLBCurrentTripAirportSegmentDeparting,
    kLBCurrentTripAirportSegmentArriving,
    kLBCurrentTripAirportSegmentBoth
}
