/*
 * Tests how a location fix becomes the app's cached city and how that city travels with a bind.
 * locateIn rebuilds the application data so location restarts with the permission already granted.
 * It makes the Geocoder inside the app's BMapManager answer with one address or with none, then
 * feeds a GPS fix through the LocationManager shadow. The tests check application.cacheData, and
 * the first also checks the location the server stores when SConnectingActivity binds a new
 * purifier. The last test drives MapUtil directly to check that a missing fix fails only once.
 */
package com.galneto.benelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKAddrInfo;
import com.galneto.benelife.activities.connect.SConnectingActivity;
import com.galneto.benelife.entities.City;
import com.pelmelio.tools.MapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends AppTestSupport {

	/** Restarts location now that the permission is granted, and sets what Geocoder answers. */
	private void locateIn(String locality) throws Exception {
		// Destroying and initialising the data again restarts location now that fine location has
		// been granted.
		application.destroyApplicationData();
		application.initApplicationData();
		// geocoder is a private field of BMapManager, so it is reached by reflection to give its
		// shadow the answer to return.
		Field field = BMapManager.class.getDeclaredField("geocoder");
		field.setAccessible(true);
		List<Address> addresses = new ArrayList<Address>();
		// A null locality leaves the list empty, which the test of a fix with no address relies
		// on.
		if (locality != null) {
			Address address = new Address(Locale.CHINA);
			address.setLocality(locality);
			address.setAddressLine(0, locality + "东城区");
			addresses.add(address);
		}
		shadowOf((Geocoder) field.get(application.getMapManager())).setFromLocation(addresses);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	@Test
	public void firstFixCachesTheCityThatTheBindSends() throws Exception {
		String appId = registeredAppId();
		locateIn("北京市");
		waitFor("city", () -> application.cacheData.city != null);
		assertEquals("北京市", application.cacheData.city.getName());
		// The latitude 39.915 set in locateIn becomes 39.915 × 1,000,000 = 39,915,000 in E6 form.
		assertEquals(39915000, application.cacheData.mkAddrInfo.geoPt.getLatitudeE6());

		// A purifier the server treats as new, so that the connecting screen, started with CONNECT
		// true, binds it to this app id.
		server.addNewPurifier("5CCF7F0A1B2C0003");
		Robolectric.buildActivity(SConnectingActivity.class, new Intent().putExtra("CONNECT", true)
				.putExtra("SSID", "HomeWifi").putExtra("PASS", "pw")).setup();
		waitFor("bound", () -> server.bound(appId).contains("5CCF7F0A1B2C0003"));
		// The server stored the cached city name as the purifier's location, which shows the bind
		// carried the city.
		assertEquals("北京市", server.purifier("5CCF7F0A1B2C0003").location);
	}

	@Test
	public void fixWithoutAnAddressKeepsTheCachedCity() throws Exception {
		locateIn(null);
		// The city is set after locateIn, so it is the address search that must leave it in place.
		City earlier = new City();
		earlier.setName("上海市");
		application.cacheData.city = earlier;
		// the search for the fix's address ends, stopping location, with nothing found
		LocationManager manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
		// An empty set of update listeners is the sign that the address search has ended and
		// location has stopped.
		waitFor("the address search", () -> shadowOf(manager).getLocationUpdateListeners().isEmpty());
		assertEquals("上海市", application.cacheData.city.getName());
		// A fix without an address stores no address info.
		assertNull(application.cacheData.mkAddrInfo);
	}

	@Test
	public void noFixFailsOnceAndLeavesNoListenerForLaterStarts() {
		final List<String> fails = new ArrayList<String>();
		BMapManager manager = MapUtil.createMapManager(application, "key", null);
		MapUtil.startMyLocation(manager, new MapUtil.OnMyLocationListener() {
			public void onResult(MKAddrInfo mkAddrInfo, int iError) {
			}

			public void onFail() {
				fails.add("no fix");
			}
		});
		// One null fix before start and another after it produce a single onFail between them, so
		// the listener does not stay active for later starts.
		manager.getLocationManager().onLocationChanged((Location) null);
		manager.start();
		manager.getLocationManager().onLocationChanged((Location) null);
		assertEquals(1, fails.size());
	}
}
