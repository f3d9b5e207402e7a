/*
 * Connects to a host and port, sends bytes, reports connection state and type, and routes events
 * to an ISocketCallback.
 */
package com.galneto.benelife.socket.interfaces;

import java.io.IOException;

public interface ISocketOperator {
	public void start(String host, int port);
	public boolean isConnected();
	public char getSocketType();
	public void setCallback(ISocketCallback client);
	public boolean sendMessage(byte[] bytes) throws IOException;
	public void exit();
}
