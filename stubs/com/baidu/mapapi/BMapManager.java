/*
 * Stand-in for the Baidu map SDK, which no registry serves: only the members this app calls.
 * Positions come from Android's LocationManager and addresses from android.location.Geocoder.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands positions from Android's LocationManager to the registered listeners while started.
 */
public class BMapManager {
	private final Context context;
	final Geocoder geocoder;
	private final Locator locator = new Locator();
	private boolean started;

	public BMapManager(Context context) {
		this.context = context.getApplicationContext();
		this.geocoder = new Geocoder(this.context);
	}

	/** Takes any key: nothing here keeps or checks it. */
	public boolean init(String key, MKGeneralListener listener) {
		// Returns true without ever calling the listener, unlike the Baidu SDK, which checks the
		// key and reports the outcome through onGetPermissionState.
		return true;
	}

	public Locator getLocationManager() {
		return locator;
	}

	public boolean start() {
		if (!started) {
			started = true;
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getAllProviders()) {
				try {
					manager.requestLocationUpdates(provider, 0, 0, locator, Looper.getMainLooper());
				} catch (SecurityException | IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	public boolean stop() {
		if (started) {
			started = false;
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			manager.removeUpdates(locator);
		}
		return true;
	}

	public void destroy() {
		stop();
		locator.listeners.clear();
	}

	/** The listeners that take this manager's positions. */
	public static class Locator implements android.location.LocationListener {
		private final List<LocationListener> listeners = new ArrayList<LocationListener>();

		public void requestLocationUpdates(LocationListener listener) {
			listeners.add(listener);
		}

		public void removeUpdates(LocationListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
				listener.onLocationChanged(location);
			}
		}
	}
}
