/*
 * Sends text or bytes to the machine, returning a success flag, and exits.
 */
package com.galneto.benelife.socket.interfaces;

public interface IAppMachineManager {
	public boolean sendMachineMessage(String msg);
	public boolean sendMachineMessage(byte[] msg);
	public void exitMachine();
}
