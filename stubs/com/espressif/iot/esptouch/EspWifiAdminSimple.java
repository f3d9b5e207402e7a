/*
 * Stand-in for Espressif's one-key (Esptouch) provisioning library, which no registry serves:
 * only the members this app calls. Instead of coding the credentials into broadcast packet
 * lengths, it sends them in one datagram to the purifier, at the LAN broadcast address the app
 * is set to (system property benelife.broadcast), UDP port 7001.
 */
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {
	private final Context context;

	public EspWifiAdminSimple(Context context) {
		this.context = context;
	}

	/** The BSSID of the Wi-Fi the phone is on, or null when it is on none. */
	public String getWifiConnectedBssid() {
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		return info != null ? info.getBSSID() : null;
	}
}
