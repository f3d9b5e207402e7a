/*
 * Connects a TCP socket on the calling thread, hands it to a ClientSocket together with the
 * callback and this operator, and starts it; a failed connection is reported through the
 * callback's onError. setCallback must come before start, because the callback is copied into the
 * ClientSocket when it is created. sendMessage and isConnected both read the current clientSocket,
 * and exit shuts down both directions before closing it. For the type, only 'M' is kept as given;
 * any other value, including the one left by the no-argument constructor, is reported as 'S'.
 */
package com.galneto.benelife.socket.communication;

import android.util.Log;

import com.galneto.benelife.socket.ClientSocket;
import com.galneto.benelife.socket.SessionSocket;
import com.galneto.benelife.socket.interfaces.ISocketCallback;
import com.galneto.benelife.socket.interfaces.ISocketOperator;
import com.pelmelio.tools.LKLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SocketOperator2 implements ISocketOperator{
	private ISocketCallback callback;
	private SessionSocket clientSocket = null;
	private char type;


	public SocketOperator2() {
		super();
	}

	public SocketOperator2(char s_type) {
		type = s_type;
	}

	@Override
	public void setCallback(ISocketCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean sendMessage(byte[] bytes) throws IOException {
		boolean flag = false;
		String msg = new String(bytes);
		// The ninth character is read as a message type code, so the bytes must decode to at least
		// nine characters or StringIndexOutOfBoundsException is thrown before anything is sent;
		// messages of type 'H' are not logged.
		char type = msg.charAt(8);
		if(type!='H') {
			Log.i("ISocketOperator", "type=" + type + " len " + bytes.length
						  + " ,bytes = " + msg);
		}

		// Returns false instead of throwing when there is no live connection; an IOException from
		// the write itself still propagates.
		if (clientSocket != null && clientSocket.isConnected()) {
			clientSocket.sendMessage(bytes);
			flag = true;
		} else
			flag = false;
		Log.i("ISocketOperator", "send flag = " + flag);
		return flag;
	}

	@Override
	public void start(final String ip, final int port) {
		LKLog.i("SocketOperator", "start ip " + ip + ",port = " + port);
		try {
			Socket socket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(ip, port);
			// Blocks for up to 6000 ms; clientSocket is replaced only after the connect succeeds,
			// so a failure leaves the previous one in place.
			socket.connect(socketAddress, 6 * 1000);
			clientSocket = new ClientSocket(socket);
			clientSocket.setSocketCallback(callback);
			clientSocket.setSocketOperator(SocketOperator2.this);
			clientSocket.start();
		} catch (UnknownHostException e) {
			LKLog.e("SocketException UnknownHostException = " + e.getMessage());
			if (callback != null) {
				callback.onError(e, SocketOperator2.this,
								 Thread.currentThread());
			}
		} catch (SocketTimeoutException e) {
			LKLog.e("SocketException SocketTimeoutException = "
							+ e.getMessage());
			if (callback != null) {
				callback.onError(e, SocketOperator2.this,
								 Thread.currentThread());
			}
		} catch (IOException e) {
			LKLog.e("SocketException IOException = " + e.getMessage());
			if (callback != null) {
				callback.onError(e, SocketOperator2.this,
								 Thread.currentThread());
			}
		} catch (Exception e) {
			LKLog.i("SocketException Exception = " + e.getMessage());
			if (callback != null) {
				callback.onError(e, SocketOperator2.this,
								 Thread.currentThread());
			}
		} finally {
			LKLog.i("finally");

		}

	}

	@Override
	public void exit() {
		// Does nothing when not connected; a failed shutdown is printed and close still runs.
		if (clientSocket != null && clientSocket.isConnected()) {
			try {
				clientSocket.getSocket().shutdownInput();
				clientSocket.getSocket().shutdownOutput();
			} catch (IOException e) {
				e.printStackTrace();
			}
			clientSocket.close();
		}
	}

	@Override
	public boolean isConnected() {
		return clientSocket == null ? false : clientSocket.isConnected();
	}

	@Override
	public char getSocketType() {
		return type != 'M' ? 'S' : 'M';
	}

}
