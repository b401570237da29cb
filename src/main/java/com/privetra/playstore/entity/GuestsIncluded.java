package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

public class GuestsIncluded {

	private static String strSeparator = "_:_";
	@SerializedName("c")
	public String c;
	@SerializedName("g")
	public String g;
	@SerializedName("s")
	public String s;

	/**
	 * Splits on "_:_", keeping an empty last part. Input without both separators sets all three
	 * fields to "0"; a null argument throws.
	 */
	public GuestsIncluded(String guestsIncluded) {
		String[] arr = guestsIncluded.split(strSeparator, -1);
		if (arr.length > 2) {
			c = arr[0];
			g = arr[1];
			s = arr[2];
		} else {
			c = "0";
			g = "0";
			s = "0";
		}
	}

	public String convertToString() {
		return this.c + strSeparator + this.g + strSeparator + this.s;
	}

	/**
	 * Returns the sum of the three fields, or 0 if any of them is null or not an integer.
	 */
	public int getGuestsCount() {
		int guestCount = 0;
		try {
			guestCount = Integer.valueOf(c) + Integer.valueOf(g) + Integer.valueOf(s);
		} catch (NumberFormatException fnExcp) {
		} catch (NullPointerException fnExc) {
		}

		return guestCount;
	}
}
