/*
 * Stand-in for Espressif's one-key (Esptouch) provisioning library, which no registry serves:
 * only the members this app calls. Instead of coding the credentials into broadcast packet
 * lengths, it sends them in one datagram to the purifier, at the LAN broadcast address the app
 * is set to (system property benelife.broadcast), UDP port 7001.
 */
package com.espressif.iot.esptouch;

/** What provisioning gave back. The app reads none of it. */
public interface IEsptouchResult {
}
