/*
 * Holds one tier of an alliance read from JSON, linked to its alliance through a Pointer and
 * ordered by rank.
 */
package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

public class AllianceTier {
  @SerializedName("objectId") public String objectId;
  @SerializedName("Alliance") public Pointer alliance; // Pointer!
  @SerializedName("createdAt") public String createdAt;
  @SerializedName("Name") public String name;
  /**
   * A Java byte, limited to -128 through 127.
   */
  @SerializedName("Rank") public byte rank;
  @SerializedName("updatedAt") public String updatedAt;


  public AllianceTier() {

  }
}
