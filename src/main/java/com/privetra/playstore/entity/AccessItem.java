/*
 * Holds one access item read from JSON, each field filled from the key named in its annotation;
 * the airline and alliance tier are held as Pointer values rather than full objects, while bank,
 * region, group and type are plain strings.
 */
package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

public class AccessItem {
  @SerializedName("objectId") public String objectId;
  @SerializedName("Airline")  public Pointer airline; //Pointer!
  @SerializedName("AllianceTier")  public Pointer allianceTier; //Pointer!
  @SerializedName("Bank") public String bank;
  @SerializedName("createdAt") public String createdAt;
  /**
   * A Java byte, so a rank must lie between -128 and 127.
   */
  @SerializedName("Rank") public byte rank;
  @SerializedName("Hidden") public boolean hidden;
  @SerializedName("Region") public String region;
  @SerializedName("Group") public String group;
  @SerializedName("Name") public String name;
  @SerializedName("Notes") public String notes;
  @SerializedName("Type") public String type;
  @SerializedName("updatedAt") public String updatedAt;

  /**
   * No-argument constructor so a reflective deserializer can build the object before setting
   * fields.
   */
  public AccessItem() {

  }
}
