package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson DTO of a notification row in REST JSON, keyed like the Parse columns that
 * NotificationModel.create(ParseObject) reads.
 */
public class Notification {
  @SerializedName("objectId") public String objectId;
  @SerializedName("Message") public String message;
  @SerializedName("User") public String user;
  @SerializedName("author") public String author;
  @SerializedName("object") public String object;
  @SerializedName("type") public String type;
  @SerializedName("createdAt") public String createdAt;
  @SerializedName("updatedAt") public String updatedAt;

  public Notification() {

  }
}
