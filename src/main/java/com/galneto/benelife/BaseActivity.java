/*
 * Base class for screens that want socket events. While an activity is resumed, it registers a
 * receiver for the four socket broadcast actions and unregisters it on pause, so only the
 * foreground activity gets callbacks. Each broadcast is routed through sendSocketBroadcast to
 * onResult or onMachineResult, which subclasses override. The resumed activity is also handed to
 * SocketManager as its context.
 */
package com.galneto.benelife;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.galneto.benelife.socket.SocketManager;
import com.galneto.benelife.task.MyActivityManager;
import com.pelmelio.tools.LKLog;

public abstract class BaseActivity extends Activity {

	/**
	 * Reads result_type, which defaults to 0 when absent. For RECEVER_ACTION the message is the
	 * "data" extra; for the other three actions the action name itself becomes the message, so a
	 * subclass sees, for example, onResult(type, "CLOSE_ACTION").
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				byte type = intent.getByteExtra("result_type", (byte) 0x0);
				if ("RECEVER_ACTION".equals(intent.getAction())) {
					String result = intent.getStringExtra("data");
					sendSocketBroadcast(intent, type, result);
				} else if ("CONNECT_ACTION".equals(intent.getAction())) {
					sendSocketBroadcast(intent, type, "CONNECT_ACTION");
				} else if ("CLOSE_ACTION".equals(intent.getAction())) {
					sendSocketBroadcast(intent, type, "CLOSE_ACTION");
				} else if ("ERROR_ACTION".equals(intent.getAction())) {
					sendSocketBroadcast(intent, type, "ERROR_ACTION");
				}
			}
		}

	};

	// 'M' marks results from the machine socket, everything else goes to onResult
	private void sendSocketBroadcast(Intent intent, byte type, String result) {
		// A broadcast without a socket_type extra defaults to 'S' and so goes to onResult.
		char s_type = intent.getCharExtra("socket_type", 'S');
		if ('M' == s_type) {
			onMachineResult(type, result);
		} else {
			onResult(type, result);
		}
	}

	public void onResult(byte type, String msg) {

	}

	public void onMachineResult(byte type, String msg) {

	}

	public void onNetworkChange(boolean isAvailable) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActivityManager.getScreenManager().pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LKLog.e("onResume", getClass().getSimpleName());
		SocketManager.getInstance().setContext(this);
		// Paired with unregister in onPause, so broadcasts sent while the activity is paused are
		// not delivered to it.
		register();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregister();
		LKLog.e("onPause", getClass().getSimpleName());
	}

	public void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CONNECT_ACTION");
		intentFilter.addAction("CLOSE_ACTION");
		intentFilter.addAction("ERROR_ACTION");
		intentFilter.addAction("RECEVER_ACTION");
		// The receiver-export flag exists only from API 33. RECEIVER_NOT_EXPORTED limits delivery
		// to broadcasts sent from inside this app; before it, the sender must hold this app's
		// signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, intentFilter, getPackageName() + ".permission.SOCKET_MESSAGE", null);
		}
	}

	public void unregister() {
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, for example if unregister runs twice; the empty catch absorbs that.
			unregisterReceiver(messageReceiver);
		} catch (Exception e) {

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		LKLog.e("onStart", getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyActivityManager.getActivityStack().remove(this);
	}

}
