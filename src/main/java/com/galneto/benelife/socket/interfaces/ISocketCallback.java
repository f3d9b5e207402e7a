/*
 * Receives connect, data, error and close events from an ISocketOperator, each with the operator
 * and thread involved; setContext supplies the Context an implementation uses.
 */
package com.galneto.benelife.socket.interfaces;

import android.content.Context;

public interface ISocketCallback {
	public void setContext(Context context);
	public void onConnected(ISocketOperator operator,Thread currentThread);
	public void onDataArrived(byte[] data,ISocketOperator operator,Thread currentThread);
	public void onError(Exception e,ISocketOperator operator,Thread currentThread);
	public void onClose(ISocketOperator operator,Thread currentThread);
}
