/*
 * Describes one access rule read from JSON: which alliance tiers and access items it covers, what
 * entry costs, and the fare, flight, route, region and guest conditions under which it applies.
 * Related records come as lists of Pointer values, while flight numbers, travel classes and
 * regions stay plain strings.
 */
package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AccessRule {
  @SerializedName("objectId") public String objectId;
  @SerializedName("allianceTiers") public ArrayList<Pointer> allianceTiers; //Pointers
  @SerializedName("accessAction") public String accessAction;
  @SerializedName("accessItems")  public ArrayList<Pointer> accessItems; //Pointers!
  @SerializedName("createdAt") public String createdAt;
  @SerializedName("currencyCode") public String currencyCode;
  /**
   * Whole-number cost; in Gson an absent key leaves 0, so a missing cost and a zero cost look the
   * same here.
   */
  @SerializedName("entryCost") public int entryCost;
  @SerializedName("entryTimeAllowed") public String entryTimeAllowed;
  @SerializedName("Hidden") public boolean hidden;
  @SerializedName("Name") public String name;
  @SerializedName("Notes") public String notes;
  @SerializedName("updatedAt") public String updatedAt;
  @SerializedName("fareName") public String fareName;
  /**
   * Absent keys leave this and the other boolean flags false.
   */
  @SerializedName("fullFare") public boolean fullFare;
  @SerializedName("flightNumbers") public ArrayList<String> flightNumbers;
  /**
   * Each inner list is one route, given as a list of strings.
   */
  @SerializedName("flightRoutes") public ArrayList<ArrayList<String>> flightRoutes;
  @SerializedName("flightSegment") public String flightSegment;
  @SerializedName("nextSegmentOnly") public boolean nextSegmentOnly;
  @SerializedName("tripAirlines") public ArrayList<Pointer> tripAirlines; //Pointers!
  @SerializedName("tripAlliances") public ArrayList<Pointer> tripAlliances; //Pointers!
  @SerializedName("tripClass") public ArrayList<String> tripClass;
  @SerializedName("tripRegion") public String tripRegion;
  @SerializedName("validWithinRegions") public ArrayList<String> validWithinRegions; //strings of calc region for within
  /**
   * A list of string lists, unlike the flat list just above, so each inner list groups several
   * regions.
   */
  @SerializedName("validBetweenRegions") public ArrayList<ArrayList<String>> validBetweenRegions; //arrays of strings for between

  @SerializedName("guestAirlines") public ArrayList<Pointer> guestAirlines; // Pointers!
  /**
   * Guest allowances arrive as nested GuestsIncluded objects rather than pointers.
   */
  @SerializedName("guestsIncluded") public ArrayList<GuestsIncluded> guestsIncluded; //Objects
  @SerializedName("guestCost") public int guestCost;
  /**
   * Kept as a string, unlike guestCost, which is an int.
   */
  @SerializedName("guestLimit") public String guestLimit;
  @SerializedName("guestRequirement") public String guestRequirement;


  public AccessRule() {

  }
}
