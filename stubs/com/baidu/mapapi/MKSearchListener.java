/*
 * Stand-in for the Baidu map SDK, which no registry serves: only the members this app calls.
 * Positions come from Android's LocationManager and addresses from android.location.Geocoder.
 */
package com.baidu.mapapi;

/** Results of MKSearch. The stand-in only answers reverse geocoding, through onGetAddrResult. */
public interface MKSearchListener {
	void onGetPoiResult(MKPoiResult result, int type, int iError);

	void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

	void onGetSuggestionResult(MKSuggestionResult result, int iError);

	void onGetRGCShareUrlResult(String url, int iError);

	void onGetPoiDetailSearchResult(int type, int iError);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

	void onGetBusDetailResult(MKBusLineResult result, int iError);

	void onGetAddrResult(MKAddrInfo result, int iError);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);
}
