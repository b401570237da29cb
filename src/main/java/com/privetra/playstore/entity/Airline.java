/*
 * Holds one airline read from JSON, with its alliance kept as a Pointer reference and the rest as
 * plain values.
 */
package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

public class Airline {
  @SerializedName("objectId") public String objectId;
  @SerializedName("Alliance") public Pointer alliance; // Pointer!
  @SerializedName("Code")  public String code;
  @SerializedName("createdAt") public String createdAt;
  @SerializedName("Name")  public String name;
  /**
   * Absent in the JSON, this stays false.
   */
  @SerializedName("Hidden") public boolean hidden;
  @SerializedName("Region") public String region; // !! String at this time
  @SerializedName("updatedAt") public String updatedAt;


  /**
   * Empty constructor lets the deserializer create the object first.
   */
  public Airline() {

  }
}
