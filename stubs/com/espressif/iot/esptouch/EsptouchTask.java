/*
 * Stand-in for Espressif's one-key (Esptouch) provisioning library, which no registry serves:
 * only the members this app calls. Instead of coding the credentials into broadcast packet
 * lengths, it sends them in one datagram to the purifier, at the LAN broadcast address the app
 * is set to (system property benelife.broadcast), UDP port 7001.
 */
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Sends "ssid\nbssid\npassword" once a second until a purifier answers, the time runs out or the
 * task is interrupted.
 */
public class EsptouchTask {
	public static final int PURIFIER_PORT = 7001;

	private final String ssid;
	private final String bssid;
	private final String password;
	private final int timeoutMillis;
	private volatile boolean interrupted;
	private DatagramSocket socket;

	/**
	 * isSsidHidden and context are ignored here, while Espressif's task uses both.
	 */
	public EsptouchTask(String ssid, String bssid, String password, boolean isSsidHidden, int timeoutMillis,
			Context context) {
		this.ssid = ssid;
		this.bssid = bssid;
		this.password = password;
		this.timeoutMillis = timeoutMillis;
	}

	public IEsptouchResult executeForResult() {
		final boolean[] answered = new boolean[1];
		byte[] credentials = (ssid + "\n" + bssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
		long end = System.currentTimeMillis() + timeoutMillis;
		try (DatagramSocket datagramSocket = new DatagramSocket()) {
			socket = datagramSocket;
			datagramSocket.setBroadcast(true);
			datagramSocket.setSoTimeout(1000);
			InetAddress target = InetAddress.getByName(System.getProperty("benelife.broadcast", "255.255.255.255"));
			byte[] reply = new byte[64];
			while (!interrupted && !answered[0] && System.currentTimeMillis() < end) {
				datagramSocket.send(new DatagramPacket(credentials, credentials.length, target, PURIFIER_PORT));
				try {
					datagramSocket.receive(new DatagramPacket(reply, reply.length));
					answered[0] = true;
				} catch (SocketTimeoutException e) {
					// nobody answered yet: send again
				}
			}
		} catch (IOException e) {
			if (!interrupted) {
				e.printStackTrace();
			}
		}
		// Gives only a toString, while Espressif's result reports isSuc and the provisioned
		// device's BSSID.
		return new IEsptouchResult() {
			@Override
			public String toString() {
				return answered[0] ? "purifier answered" : "no purifier answered";
			}
		};
	}

	public void interrupt() {
		interrupted = true;
		DatagramSocket current = socket;
		if (current != null) {
			current.close();
		}
	}
}
