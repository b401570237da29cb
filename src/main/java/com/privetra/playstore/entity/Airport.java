/*
 * Holds one airport read from JSON: its codes, name, country reference, position, time zone and
 * region data, and flags for lounges, visibility and US location.
 */
package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Airport {
  @SerializedName("objectId") public String objectId;
  /**
   * Country is a Pointer reference, not a full object.
   */
  @SerializedName("Country") public Pointer country;
  @SerializedName("createdAt") public String createdAt;
  @SerializedName("updatedAt") public String updatedAt;
  @SerializedName("HasLounges") public boolean hasLounges;
  @SerializedName("Hidden") public boolean hidden;
  @SerializedName("IATA") public String iata;
  @SerializedName("ICAO") public String icao;
  /**
   * Position comes as a nested LocationGeopoint object.
   */
  @SerializedName("LocationGeopoint") public LocationGeopoint locationGeopoint;
  @SerializedName("LocationString") public String locationString;
  @SerializedName("Name") public String name;
  @SerializedName("Radius") public int radius;
  @SerializedName("Region") public String region;
  /**
   * Filled from its own key, separate from the single region string above.
   */
  @SerializedName("Regions") public ArrayList<String> regions;
  @SerializedName("TimeZoneId") public String timeZoneId;
  /**
   * Field name matches the capitalised JSON key.
   */
  @SerializedName("USAirport") public boolean USAirport;


  public Airport() {

  }
}
