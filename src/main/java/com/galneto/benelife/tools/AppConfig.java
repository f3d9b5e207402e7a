/*
 * Reads each system property on every call and falls back to a fixed default, so a property set
 * later takes effect on the next call.
 */
package com.galneto.benelife.tools;

/**
 * Where the app finds the vendor's server and where it broadcasts on the local network. The
 * system properties benelife.server and benelife.broadcast replace the defaults.
 */
public class AppConfig {

	public static String serverHost() {
		return System.getProperty("benelife.server", "203.0.113.10");
	}

	public static String broadcastHost() {
		return System.getProperty("benelife.broadcast", "255.255.255.255");
	}
}
