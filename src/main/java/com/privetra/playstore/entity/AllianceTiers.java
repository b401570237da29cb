/*
 * Wraps a JSON list response whose alliance tiers sit under the "results" key.
 */
package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AllianceTiers {
  @SerializedName("results")
  public ArrayList<AllianceTier> results;

  public AllianceTiers() {
  }
}
