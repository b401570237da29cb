/*
 * Holds a Gson-mapped location: a type string read from "__type", plus latitude and longitude.
 */
package com.privetra.playstore.entity;

import com.google.gson.annotations.SerializedName;

public class LocationGeopoint {

	@SerializedName("__type")
	public String type;
	@SerializedName("latitude")
	public double latitude;
	@SerializedName("longitude")
	public double longitude;
}
