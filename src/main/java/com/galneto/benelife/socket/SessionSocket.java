/*
 * Wraps an already connected Socket for subclasses. start runs three hooks on the caller's thread,
 * then starts one reader thread that splits the input into frames and ends in onClose or onError.
 * sendMessage may be called from any thread, and close makes the blocked reader finish.
 */
package com.galneto.benelife.socket;

import com.galneto.benelife.socket.interfaces.ISocketCallback;
import com.galneto.benelife.socket.interfaces.ISocketOperator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One connected socket and the thread that reads it. Frames end with "\n"; each frame reaches
 * onDataArrived whole, without its "\n", however the bytes arrive. The end of the stream is
 * reported by onClose, a failure by onError.
 */
public abstract class SessionSocket {

	/**
	 * Never assigned in this class, so isConnected() stays false until a subclass sets it.
	 */
	protected boolean isConnected;
	/**
	 * Held only for subclasses; the setters below just store them.
	 */
	protected ISocketCallback socketCallback;
	protected ISocketOperator socketOperator;
	private final Socket socket;

	public SessionSocket(Socket socket) {
		this.socket = socket;
	}

	/**
	 * Reports the connection, then starts the reading thread.
	 */
	public void start() {
		beforeConnected(socket);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				read();
			}
		}, "SessionSocket");
		// Both hooks receive the thread before it starts, so they can configure it but never see
		// it running; a hook that throws keeps the reader from starting.
		beforeThreadStarted(thread, socket);
		onConnected(socket, thread);
		thread.start();
	}

	private void read() {
		Thread thread = Thread.currentThread();
		try {
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int b;
			// Reads one byte at a time. Input "a\nb\n" gives the frames "a" then "b", and "\n\n"
			// gives two empty frames. Bytes after the last "\n" are not delivered when the stream
			// ends.
			while ((b = in.read()) != -1) {
				if (b == '\n') {
					onDataArrived(frame.toByteArray(), socket, thread);
					// toByteArray gave the callback its own copy, so clearing the buffer here
					// cannot change data the callback kept.
					frame.reset();
				} else {
					frame.write(b);
				}
			}
			onClose(socket, thread);
		} catch (IOException e) {
			// A close from another thread makes the blocked read throw; the isClosed check reports
			// that as onClose instead of onError.
			if (socket.isClosed()) {
				onClose(socket, thread);
			} else {
				onError(e, socket, thread);
			}
		}
	}

	/**
	 * synchronized keeps the bytes of two senders from interleaving; no "\n" is appended here.
	 */
	public synchronized void sendMessage(byte[] bytes) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(bytes);
		out.flush();
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Socket getSocket() {
		return socket;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setSocketCallback(ISocketCallback socketCallback) {
		this.socketCallback = socketCallback;
	}

	public void setSocketOperator(ISocketOperator socketOperator) {
		this.socketOperator = socketOperator;
	}

	public abstract void beforeConnected(Socket socket);

	public abstract void beforeThreadStarted(Thread thread, Socket socket);

	public abstract void onConnected(Socket socket, Thread thread);

	public abstract void onDataArrived(byte[] data, Socket socket, Thread thread);

	public abstract void onClose(Socket socket, Thread thread);

	public abstract void onError(Exception e, Socket socket, Thread thread);
}
