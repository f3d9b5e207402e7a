/*
 * Wraps the Baidu map SDK. It creates an initialized BMapManager, runs a one-shot lookup that
 * turns the device's next location fix into an address through reverse geocoding, and reads
 * coordinates and the city from the resulting MKAddrInfo. startMyLocation needs a manager from
 * createMapManager; it starts that manager itself and stops it again once the address or a failure
 * arrives.
 */
package com.pelmelio.tools;

import android.content.Context;
import android.location.Location;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

public class MapUtil {

	/**
	 * 创建百度地图 BMapManager，需要传入一个百度地图 key 及百度 MKGeneralListener 监听器。
	 * 
	 * @param context
	 * @param mapKey
	 * @param mkGeneralListener
	 * @return
	 */
	public static BMapManager createMapManager(Context context, String mapKey,
			MKGeneralListener mkGeneralListener) {
		BMapManager mapManager = new BMapManager(context);
		mapManager.init(mapKey, mkGeneralListener);
		return mapManager;
	}

	public interface OnMyLocationListener {

		public void onResult(MKAddrInfo mkAddrInfo, int iError);

		public void onFail();
	}

	/**
	 * Uses only the first location update, and delivers the result later through the search
	 * listener, never from this call.
	 */
	public static void startMyLocation(final BMapManager mapManager,
			final OnMyLocationListener onMyLocationListener) {
		System.out.println("start 开始定位");
		// Stops the manager first so the search and location listener registered below are in
		// place before the start at the end of the method.
		mapManager.stop();

		final MKSearch mMKSearch = new MKSearch();
		// Of these search callbacks only onGetAddrResult acts: it answers the reverseGeocode
		// request, passes the error code through with a non-null result and calls onFail on a null
		// one.
		mMKSearch.init(mapManager, new MKSearchListener() {
			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result,
					int iError) {
			}

			@Override
			public void onGetRGCShareUrlResult(String url, int iError) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result,
					int iError) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo result, int iError) {
				mapManager.stop();
				if (onMyLocationListener != null) {
					if (result != null) {
						System.out.println("get 获取地址 => " + result.strAddr);
						onMyLocationListener.onResult(result, iError);
					} else {
						onMyLocationListener.onFail();
					}
				}
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result,
					int iError) {
			}
		});

		mapManager.getLocationManager().requestLocationUpdates(
				new LocationListener() {

					@Override
					public void onLocationChanged(Location location) {
						if (location != null) {
							System.out.println("success 定位成功");

							// GeoPoint takes microdegrees, so degrees are scaled by one million
							// and truncated; for example, latitude 39.9151234 becomes 39915123.
							GeoPoint geoPoint = new GeoPoint(
									(int) (location.getLatitude() * 1E6),
									(int) (location.getLongitude() * 1E6));

							// 发起反地理编码请求
							mMKSearch.reverseGeocode(geoPoint);
							// Removing the listener after one fix keeps later updates from
							// starting more geocode requests.
							mapManager.getLocationManager().removeUpdates(this);
						} else {
							System.out.println("fail 定位失败");
							mapManager.getLocationManager().removeUpdates(this);
							mapManager.stop();
							if (onMyLocationListener != null) {
								onMyLocationListener.onFail();
							}
						}
					}
				});
		mapManager.start();
	}

	/**
	 * 获取经度
	 * 
	 * @param mkAddrInfo
	 * @return
	 */
	public static double getLongitude(MKAddrInfo mkAddrInfo) {
		// Reverses the microdegree scaling, e.g. 116404000 becomes 116.404. A missing address, a
		// missing point or a zero value gives 0.0.
		double longitude = 0.0;
		if (mkAddrInfo != null && mkAddrInfo.geoPt != null) {
			if (mkAddrInfo.geoPt.getLongitudeE6() != 0)
				longitude = mkAddrInfo.geoPt.getLongitudeE6() / 1E6;
		}
		return longitude;
	}

	public static double getLatitude(MKAddrInfo mkAddrInfo) {
		double latitude = 0.0;
		if (mkAddrInfo != null && mkAddrInfo.geoPt != null) {
			if (mkAddrInfo.geoPt.getLatitudeE6() != 0)
				latitude = mkAddrInfo.geoPt.getLatitudeE6() / 1E6;
		}
		return latitude;
	}

	/**
	 * Returns null when the address, its point or its address components are absent.
	 */
	public static String getGpsCity(MKAddrInfo mkAddrInfo) {
		String city = null;
		if (mkAddrInfo != null && mkAddrInfo.geoPt != null
				&& mkAddrInfo.addressComponents != null) {
			city = mkAddrInfo.addressComponents.city;
		}
		return city;
	}

}
