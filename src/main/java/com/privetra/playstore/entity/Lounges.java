package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Wrapper for a "results" array. The results list stays null, not empty, if the key is absent.
 */
public class Lounges {
  @SerializedName("results")
  public ArrayList<Lounge> results;

  public Lounges() {
  }
}
