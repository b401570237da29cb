/*
 * Groups lounge details for a purchase; every field starts null, including the description, by
 * default.
 */
package com.privetra.playstore.entity;

public class BuyItem {
  public Long loungeId = null;
  public String loungeName = null;
  public String loungeDescription;
  public String terminal = null;
}
