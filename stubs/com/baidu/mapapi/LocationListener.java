/*
 * Stand-in for the Baidu map SDK, which no registry serves: only the members this app calls.
 * Positions come from Android's LocationManager and addresses from android.location.Geocoder.
 */
package com.baidu.mapapi;

import android.location.Location;

/** Receives each position while the map manager is started. */
public interface LocationListener {
	void onLocationChanged(Location location);
}
