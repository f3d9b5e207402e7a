/*
 * Adapts the raw-socket hooks of SessionSocket for socketCallback. Each lifecycle hook logs the
 * event, updates the inherited isConnected flag, and then forwards the event only when a callback
 * is set. The callback never receives the raw Socket.
 */
package com.galneto.benelife.socket;

import com.pelmelio.tools.LKLog;

import java.net.Socket;

/**
 * Relays socket lifecycle events to socketCallback, passing socketOperator instead of the raw
 * socket, and keeps isConnected in step with them.
 */
public class ClientSocket extends SessionSocket {

	public ClientSocket(Socket socket) {
		super(socket);
	}

	@Override
	public void onError(Exception e, Socket socket, Thread thread) {
		LKLog.i("Client", "onError");
		// isConnected is cleared before the callback runs, so a callback that checks the
		// connection state already sees it as down.
		isConnected = false;
		if(socketCallback != null){
			socketCallback.onError(e, socketOperator,thread);
		}		
	}

	@Override
	public void onClose(Socket socket, Thread thread) {
		LKLog.i("Client", "onClose");
		isConnected = false;
		if(socketCallback != null){
			socketCallback.onClose(socketOperator,thread);
		}
	}

	@Override
	public void beforeConnected(Socket socket) {
	
	}

	@Override
	public void onConnected(Socket socket, Thread thread) {
		LKLog.i("Client", "onConnected->" + socketCallback);
		isConnected = true;
		if(socketCallback != null) {
			socketCallback.onConnected(socketOperator, thread);
		}
	}

	@Override
	public void onDataArrived(byte[] data, Socket socket, Thread thread) {
		// Data arrival is not logged and leaves isConnected unchanged, unlike the error, close and
		// connect hooks.
		if(socketCallback != null){
			socketCallback.onDataArrived(data, socketOperator,thread);
		}
	}

	@Override
	public void beforeThreadStarted(Thread thread, Socket socket) {
	
	}

}
