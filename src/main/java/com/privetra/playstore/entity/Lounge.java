/*
 * Holds one lounge row as Gson parses it from REST JSON, each field bound to its JSON key by
 * SerializedName rather than by its Java name. Related rows arrive as Pointer objects, of which
 * only the objectId is kept, and timestamps stay as the raw strings the JSON carries. A key
 * missing from the JSON leaves its field at the Java default: null for strings and lists, and
 * false, 0 or 0.0 for the primitives.
 */
package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson DTO of an LBLounge row in REST JSON. Keys match the Parse columns that
 * LoungeModel.create(ParseObject) reads.
 */
public class Lounge {
  @SerializedName("objectId") public String objectId;
  /**
   * Only the objectIds of the related rows are held here, not the rows themselves.
   */
  @SerializedName("AccessRules") public ArrayList<Pointer> accessRules; //Pointers!
  @SerializedName("AdditionalGuests") public String additionalGuests;
  @SerializedName("Airport") public Pointer airport; //Pointer!
  @SerializedName("Amenities") public String amenities;
  @SerializedName("AmenityItems") public ArrayList<Pointer> amenityItems; //Pointers!
  @SerializedName("BookingLoungeId") public String bookingLoungeId;
  @SerializedName("Checkpoint") public String checkpoint;
  @SerializedName("ClubId") public String clubId;
  @SerializedName("createdAt") public String createdAt;
  @SerializedName("Description") public String description;
  @SerializedName("DinersClub") public String dinersClub;
  @SerializedName("FoursquareId") public String foursquareId;
  @SerializedName("FullName") public String fullName;
  @SerializedName("GuestCost") public String guestCost;
  /**
   * An absent key reads as false, that is, not hidden.
   */
  @SerializedName("Hidden") public boolean hidden;
  @SerializedName("InstagramId") public String instagramId;
  @SerializedName("LoungeClub") public String loungeClub;
  @SerializedName("LoungeId") public String loungeId;
  @SerializedName("Name") public String name;
  @SerializedName("PriorityPass") public String priorityPass;
  @SerializedName("PriorityPassSelect") public String priorityPassSelect;
  @SerializedName("Radius") public int radius;
  @SerializedName("RandomNumber") public String randomNumber;
  @SerializedName("RatingAvg") public float ratingAvg;
  @SerializedName("RatingCount") public int ratingCount;
  @SerializedName("Rules") public String rules;
  @SerializedName("SingleEntry") public String singleEntry;
  @SerializedName("Terminal") public String terminal;
  @SerializedName("TerminalDirections") public String terminalDirections;
  /**
   * One string per weekday, kept exactly as sent, with no parsing here.
   */
  @SerializedName("TimeMonday") public String timeMonday;
  @SerializedName("TimeTuesday") public String timeTuesday;
  @SerializedName("TimeWednesday") public String timeWednesday;
  @SerializedName("TimeThursday") public String timeThursday;
  @SerializedName("TimeFriday") public String timeFriday;
  @SerializedName("TimeSaturday") public String timeSaturday;
  @SerializedName("TimeSunday") public String timeSunday;
  @SerializedName("updatedAt") public String updatedAt;

  /**
   * Gson builds instances through this no-argument constructor and then sets the fields.
   */
  public Lounge() {

  }
}
