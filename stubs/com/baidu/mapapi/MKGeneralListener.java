/*
 * Stand-in for the Baidu map SDK, which no registry serves: only the members this app calls.
 * Positions come from Android's LocationManager and addresses from android.location.Geocoder.
 */
package com.baidu.mapapi;

/** Key and network state of the map manager. The stand-in checks no key and reports nothing. */
public interface MKGeneralListener {
	void onGetPermissionState(int iError);

	void onGetNetworkState(int iError);
}
