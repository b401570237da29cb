package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A Parse pointer in REST JSON: {"__type":"Pointer","className":...,"objectId":...}. Only the
 * objectId is read.
 */
public class Pointer {
  @SerializedName("objectId") public String objectId;

  public Pointer() {

  }
}
