/*
 * Relays socket events from an ISocketOperator as broadcasts limited to this app's package, and
 * runs a HeatSocket heartbeat while connected. Connect, error and close each send one broadcast
 * whose "data" extra repeats its action, with the operator's socket type and a result_type byte of
 * 1, 3 or 4. Arriving bytes become text: a JSON object yields one broadcast per string in its
 * "online" array and then its "data" array, and any other text is broadcast whole, both with
 * result_type 0 and type 'S'. A connect starts a fresh heartbeat, an error closes it, and a close
 * leaves it alone. While mContext is null, nothing is broadcast and no heartbeat is started.
 */
package com.galneto.benelife.socket.communication;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galneto.benelife.MainApplication;
import com.galneto.benelife.socket.HeatSocket;
import com.galneto.benelife.socket.interfaces.ISocketCallback;
import com.galneto.benelife.socket.interfaces.ISocketOperator;
import com.galneto.benelife.tools.DataTools;
import com.pelmelio.tools.LKLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketCallbackImpl implements ISocketCallback {

	private static final String TAG = SocketCallbackImpl.class.getSimpleName();
	/**
	 * 当前的Context,用于发送广播
	 */
	private Context mContext;
	Map<Object, Object> map = DataTools.newMap();

	/**
	 * Heartbeat state shared by startHeartThread, stopHeartThread, pauseSocket and restartSocket;
	 * both fields stay null until the first connect that arrives with a non-null context.
	 */
	private HeatSocket heatSocket;
	private Thread heatThread;

	public SocketCallbackImpl(Context context) {
		this.mContext = context;
	}

	@Override
	public void onClose(ISocketOperator socketOperator, Thread currentThread) {
		Log.i(TAG, "onClose = " + socketOperator.getSocketType());
		if (mContext != null) {
			Intent broadCast = new Intent();
			broadCast.setAction("CLOSE_ACTION");
			broadCast.setPackage(mContext.getPackageName());
			broadCast.putExtra("data", "CLOSE_ACTION");
			broadCast.putExtra("socket_type",
					socketOperator.getSocketType());
			broadCast.putExtra("result_type",
					(byte) 4);
			mContext.sendBroadcast(broadCast);
		}
	}

	@Override
	public void onConnected(ISocketOperator socketOperator, Thread currentThread) {
		Log.i(TAG, "onConnected = " + socketOperator.getSocketType());
		if (mContext != null) {
			Intent broadCast = new Intent();
			broadCast.setAction("CONNECT_ACTION");
			broadCast.setPackage(mContext.getPackageName());
			broadCast.putExtra("result_type",
					(byte) 1);
			broadCast.putExtra("data", "CONNECT_ACTION");
			broadCast.putExtra("socket_type",
					socketOperator.getSocketType());
			mContext.sendBroadcast(broadCast);
			// This is the only place the heartbeat starts, so a connection reported while mContext
			// is null gets no heartbeat.
			startHeartThread();
		}
	}

	private void startHeartThread() {
		// The application context must be a MainApplication or the cast throws ClassCastException;
		// its app id is handed to the new HeatSocket.
		MainApplication application = (MainApplication) mContext
				.getApplicationContext();
		String appId = application.getAppId();
		// Every call stops the previous heartbeat, then builds a new HeatSocket and thread.
		stopHeartThread();
		heatSocket = new HeatSocket(appId);
		heatSocket.open();
		heatThread = new Thread(heatSocket);
		heatThread.start();
	}

	/**
	 * Only the HeatSocket is closed; heatThread is neither interrupted nor joined, and heatSocket
	 * keeps its reference, so a later pauseSocket or restartSocket reaches the closed instance.
	 */
	private void stopHeartThread(){
		if(heatSocket!=null){
			heatSocket.close();
		}
	}
	@Override
	public void onDataArrived(byte[] data, ISocketOperator socketOperator,
			Thread currentThread) {
		// Decoded with the platform default charset; an empty payload gives an empty string, which
		// the check below drops.
		String result = new String(data);
		Log.w(TAG, "onDataArrived = " + result + ",len= "+result.length());
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject resultJson = new JSONObject(result);
				Log.e(TAG, "JSONObject = " + resultJson.toString());
				parseJsonData(resultJson);
			} catch (JSONException e1) {
				parseStringData(result);
			}
		}
	}

	@Override
	public void onError(Exception e, ISocketOperator socketOperator,
			Thread currentThread) {
		Log.i(TAG, "onError = " + socketOperator.getSocketType());
		if (mContext != null) {
			Intent broadCast = new Intent();
			broadCast.setAction("ERROR_ACTION");
			broadCast.setPackage(mContext.getPackageName());
			broadCast.putExtra("result_type",
					(byte) 3);
			broadCast.putExtra("data", "ERROR_ACTION");
			broadCast.putExtra("socket_type",
					socketOperator.getSocketType());
			mContext.sendBroadcast(broadCast);
			// This sits inside the null check, so an error arriving with no context leaves the
			// heartbeat running.
			stopHeartThread();
		}
	}

	/**
	 * heatSocket is set only by startHeartThread, so this and restartSocket need an earlier
	 * connect that had a context.
	 */
	public void pauseSocket(){
		heatSocket.close();
	}

	public void restartSocket(){
		heatSocket.open();
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	private void parseJsonData(JSONObject result) {
		try {
			if (result != null) {
				JSONArray onlineJsonArray = result
						.getJSONArray("online");
				// Both arrays are fetched before either loop, so an object missing either key
				// throws JSONException here, which is printed, and nothing is broadcast. Example:
				// {"online":["a"],"data":["b","c"]} gives three broadcasts in the order a, b, c.
				JSONArray dataJsonArray = result.getJSONArray("data");
				for (int i = 0; i < onlineJsonArray.length(); i++) {
					String msg = (String) onlineJsonArray.get(i);
					Log.e(TAG, "online = " + msg);
					sendBroadcast(mContext, msg, 'S');
				}
				for (int i = 0; i < dataJsonArray.length(); i++) {
					String msg = (String) dataJsonArray.get(i);
					Log.e(TAG, "data = " + msg);
					sendBroadcast(mContext, msg, 'S');
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseStringData(String result) {
		if (result != null) {
			sendBroadcast(mContext, result, 'S');
		}
	}

	private void sendBroadcast(Context mContext, String result,
			char socket_type) {
		// Every caller passes 'S', so data broadcasts carry 'S' even when they came from an 'M'
		// operator.
		if (mContext != null) {
			Intent broadCast = new Intent();
			broadCast.setAction("RECEVER_ACTION");
			broadCast.setPackage(mContext.getPackageName());
			broadCast.putExtra("result_type",
					(byte) 0);
			broadCast.putExtra("data", result);
			broadCast.putExtra("socket_type", socket_type);
			mContext.sendBroadcast(broadCast);
		} else {
			LKLog.e(TAG + "mContext is NULL");
		}
	}

}
