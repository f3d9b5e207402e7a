/*
 * Holds one process-wide SocketOperator2, wires a callback into it, opens the server connection on
 * demand and sends string or byte messages through it. The first getInstance call decides the
 * context, because the no-argument form passes null and later contexts are ignored. connectSocket
 * connects only when three things hold: the socket is not already connected, canSocketConnect is
 * set, and the application has an app id. It also moves the blocking start off the main thread.
 * The machine-message methods return false and do nothing.
 */
package com.galneto.benelife.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galneto.benelife.MainApplication;
import com.galneto.benelife.socket.communication.SocketCallbackImpl;
import com.galneto.benelife.socket.communication.SocketOperator2;
import com.galneto.benelife.socket.interfaces.IAppMachineManager;
import com.galneto.benelife.socket.interfaces.IAppManager;
import com.galneto.benelife.socket.interfaces.ISocketCallback;
import com.galneto.benelife.socket.interfaces.ISocketOperator;
import com.galneto.benelife.tools.AppConfig;
import com.galneto.benelife.tools.AppTools;
import com.pelmelio.tools.LKLog;

import java.io.IOException;

public class SocketManager implements IAppManager, IAppMachineManager{
	private ISocketOperator mSocket = new SocketOperator2();		
	private ISocketCallback mSocketCallback;
	private Context mContext;
	private boolean canSocketConnect;	
	/**
	 * setContext runs before the callback exists, so its forwarding to the callback is skipped
	 * here; the callback gets the context through its constructor instead.
	 */
	private SocketManager(Context context){
		setContext(context);	
		if(context != null){
			mSocketCallback = new SocketCallbackImpl(context);
			setSocketCallback(mSocketCallback);	
		}
	}
	private static volatile SocketManager instance = null;
	public static SocketManager getInstance(Context context) {
		// The unlocked first check avoids synchronising once the instance exists, and the second
		// check inside the lock stops two racing threads from each constructing one.
		if (instance == null) {				
			synchronized (SocketManager.class) {				
				if (instance == null) {				
					instance = new SocketManager(context);			
				}	
			}		
		}			
		return instance;
	}
	
	public void closeMSocket(){
		mSocket.exit();
	}
	
	public static SocketManager getInstance() {		
		return SocketManager.getInstance(null);	
	}
	


	public boolean isCanSocketConnect() {
		return canSocketConnect;
	}


	public void setCanSocketConnect(boolean canSocketConnect) {
		this.canSocketConnect = canSocketConnect;
	}


	/**
	 * A null argument is ignored, and the previous callback stays attached to the operator.
	 */
	public void setSocketCallback(ISocketCallback socketCallback){
		if(socketCallback != null){
			this.mSocketCallback = socketCallback;
			mSocket.setCallback(mSocketCallback);	
		}
	}
	
	public void setContext(Context context){
		if(context != null){
			mContext = context;	
			if(mSocketCallback != null){
				mSocketCallback.setContext(mContext);
			}
		}
	}
	
	private void threadStartConnect(final ISocketOperator socket,final String ip,final int port){
		new Thread(new Runnable() {
			@Override
			public void run() {
				socket.start(ip, port);
			}
		}).start();
	}
	
	public void connectSocket(){
		final String ip=AppConfig.serverHost();
		final int port=8000;
		// The cast requires the application context to be MainApplication.
		String appid=((MainApplication)mContext.getApplicationContext()).getAppId();
		if(!isConnected() && canSocketConnect && !AppTools.isEmpty(appid)){
			// the socket connect blocks, so it must not run on the main thread
			if (Looper.myLooper() != Looper.getMainLooper()) {
				mSocket.start(ip, port);	
			} else {
				threadStartConnect(mSocket, ip, port);
			}
		}
	}
	
	public void closeSocket(){
		
	}
	
	public boolean isConnected(){
		LKLog.e(" socket isconnected ==> " + (mSocket != null && mSocket.isConnected()));
		// Returns true only when the operator exists and reports itself connected.
		return !(mSocket == null || !mSocket.isConnected());
	}

	@Override
	public boolean sendMessage(String message) {
		boolean sendresult=false;
		try {
			System.out.println("发送的String消息=="+message);
			// An IOException from the operator is printed and reported as false instead of being
			// thrown.
			sendresult=mSocket.sendMessage(message.getBytes());
		} catch (IOException e) {
			sendresult=false;
			e.printStackTrace();
		}	
		return sendresult;
	}

	@Override
	public boolean sendMessage(byte[] bytes) {
		boolean sendresult=false;
		try {
			System.out.println("发送的bytes消息=="+new String(bytes));
			sendresult=mSocket.sendMessage(bytes);
		} catch (IOException e) {
			sendresult=false;
			e.printStackTrace();
		}	
		return sendresult;
	}

	@Override
	public boolean isNetworkConnected() {
		// Without a context or without an active network, the result stays false.
		boolean result = false;
		if(mContext != null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	        if (mNetworkInfo != null) {  
	            result = mNetworkInfo.isConnected();
	        }  
		}
        return result;
	}

	@Override
	public void exit() {
		mSocket.exit();
	}

	@Override
	public boolean sendMachineMessage(String message) {
		return false;
	}

	@Override
	public boolean sendMachineMessage(byte[] bytes) {
		return false;
	}

	@Override
	public void exitMachine() {
		
	}

}
