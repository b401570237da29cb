/*
 * Holds one alliance read from JSON: its id, name and creation and update times.
 */
package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

public class Alliance {
  @SerializedName("objectId") public String objectId;
  @SerializedName("createdAt") public String createdAt;
  @SerializedName("Name") public String name;
  @SerializedName("updatedAt") public String updatedAt;


  public Alliance() {

  }
}
