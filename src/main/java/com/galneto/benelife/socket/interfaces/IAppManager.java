/*
 * Checks network state, sends text or bytes with a success result, and exits.
 */
package com.galneto.benelife.socket.interfaces;

public interface IAppManager {
	public boolean isNetworkConnected();
	public boolean sendMessage(String msg);
	public boolean sendMessage(byte[] msg);
	public void exit();
}
