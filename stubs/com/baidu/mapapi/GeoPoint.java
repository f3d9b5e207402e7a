/*
 * Stand-in for the Baidu map SDK, which no registry serves: only the members this app calls.
 * Positions come from Android's LocationManager and addresses from android.location.Geocoder.
 */
package com.baidu.mapapi;

/** A position in microdegrees. */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
