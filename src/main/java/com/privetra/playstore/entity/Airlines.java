/*
 * Wraps a JSON list response whose airlines sit under the "results" key.
 */
package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Airlines {
  @SerializedName("results")
  public ArrayList<Airline> results;

  public Airlines() {

  }
}
