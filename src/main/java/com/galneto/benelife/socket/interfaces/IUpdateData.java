/*
 * Takes a raw byte message to update data with.
 */
package com.galneto.benelife.socket.interfaces;

public interface IUpdateData {
	public void updateData(byte[] msg);

}
