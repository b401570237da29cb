/*
 * Holds a barcode's icon, rendered bitmap and text; every field starts null.
 */
package com.privetra.playstore.entity;

import android.graphics.Bitmap;

public class BarCode {
  public Integer icon = null;
  public Bitmap bitmap = null;
  public String text = null;
}
