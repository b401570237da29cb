package com.privetra.playstore.utility;

/**
 * Simple keyword matching on strings.
 */
public class StringMatcher {

  /**
   * Tells if the keyword appears in the target string, checked from the first occurrence
   * of the keyword's first character.
   */
  public static boolean match(String originalStr, String keyword) {
    // An empty keyword matches any string: the loop below is skipped.
    if (originalStr == null //
        || keyword == null //
        || keyword.length() > originalStr.length()) {
      return false;
    }
    boolean isMatching = false;
    int originalStrCursor = 0;
    int keywordCursor = 0;
    // iterate through the original string
    while (keywordCursor < keyword.length()) {
      int originalStrCharValue = originalStr.charAt(originalStrCursor);
      int keywordCharValue = keyword.charAt(keywordCursor);
      if (!isKorean(originalStrCharValue) || !isInitialSound(keywordCharValue)) {
        // Once a partial match breaks, there is no retry further on: match("aab", "ab") matches
        // 'a', fails on the second 'a' and returns false.
        if (originalStrCharValue == keywordCharValue) { // find the first char
          originalStrCursor++;
          keywordCursor++;
        } else if (keywordCursor > 0) {
          // only when cursor is at index 1 or more we can judge if it really did find the target
          // if the target is at index 0, this doesn't apply
          break;
        } else {
          originalStrCursor++;
        }
      }

      if (originalStrCursor >= originalStr.length() //
          || keywordCursor >= keyword.length()) { // reached the end of either string
        break;
      }
    }

    // True only when every keyword character was matched in a row.
    isMatching = (keywordCursor == keyword.length());

    return isMatching;
  }

  // always false, so every character is compared as is
  private static boolean isKorean(int charValue) {
    return false;
  }

  // always false, so every character is compared as is
  private static boolean isInitialSound(int charValue) {
    return false;
  }
}
