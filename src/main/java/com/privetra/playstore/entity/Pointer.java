package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A Parse pointer in REST JSON: {"__type":"Pointer","className":...,"objectId":...}.
 */
public class Pointer {
  @SerializedName("__type") public String type;
  @SerializedName("className") public String className;
  @SerializedName("objectId") public String objectId;

  public Pointer() {

  }
}
