package com.privetra.playstore.entity;

/**
 * Cheapest access to a lounge: Integer.MAX_VALUE = not accessible, 1 = questionable, 0 = free,
 * otherwise the cost in currency.
 */
public class LoungePrice {
  public int price;
  public String currency;

  public LoungePrice() {
  }
}
