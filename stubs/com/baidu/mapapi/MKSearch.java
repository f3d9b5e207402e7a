/*
 * Stand-in for the Baidu map SDK, which no registry serves: only the members this app calls.
 * Positions come from Android's LocationManager and addresses from android.location.Geocoder.
 */
package com.baidu.mapapi;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Reverse geocoding through android.location.Geocoder, off the main thread. The answer, or null
 * with error 100 when no address is found, reaches onGetAddrResult on the main thread.
 */
public class MKSearch {
	private BMapManager manager;
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	public void reverseGeocode(final GeoPoint point) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = null;
				try {
					List<Address> addresses = manager.geocoder.getFromLocation(
							point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
					if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
						Address address = addresses.get(0);
						info = new MKAddrInfo();
						info.strAddr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLocality();
						info.geoPt = point;
						info.addressComponents.city = address.getLocality();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final MKAddrInfo result = info;
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetAddrResult(result, result != null ? 0 : 100);
					}
				});
			}
		}).start();
	}
}
