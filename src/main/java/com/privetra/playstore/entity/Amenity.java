/*
 * Holds one amenity read from JSON, with flags for whether it is free and whether it can be
 * filtered on.
 */
package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

public class Amenity {
  @SerializedName("objectId") public String objectId;
  @SerializedName("createdAt") public String createdAt;
  @SerializedName("filterable") public boolean filterable;
  @SerializedName("Free") public boolean free;
  @SerializedName("Name") public String name;
  /**
   * Key is lowercase "notes", unlike the capitalised "Name" and "Free" keys.
   */
  @SerializedName("notes") public String notes;
  @SerializedName("updatedAt") public String updatedAt;


  public Amenity() {

  }
}
