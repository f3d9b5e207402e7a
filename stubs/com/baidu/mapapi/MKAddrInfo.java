/*
 * Stand-in for the Baidu map SDK, which no registry serves: only the members this app calls.
 * Positions come from Android's LocationManager and addresses from android.location.Geocoder.
 */
package com.baidu.mapapi;

/** The address found for a position. */
public class MKAddrInfo {
	public String strAddr;
	public GeoPoint geoPt;
	public AddressComponents addressComponents = new AddressComponents();

	public static class AddressComponents {
		public String city;
	}
}
