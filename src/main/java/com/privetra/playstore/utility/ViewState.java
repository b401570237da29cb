/*
 * Four view states: content, progress, offline and empty.
 */
package com.privetra.playstore.utility;

public enum ViewState {
  CONTENT,
  PROGRESS,
  OFFLINE,
  EMPTY
}
