/*
 * Tracks from connectivity broadcasts whether an active network is available, and asks
 * SocketManager to reconnect whenever one is.
 */
package com.galneto.benelife;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galneto.benelife.socket.SocketManager;

public class NetReceiver extends BroadcastReceiver {
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private boolean isAvailable;

	public boolean isAvailable() {
		return isAvailable;
	}

	@Override
	public void onReceive(Context context, android.content.Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// 获得ConnectivityManager对象
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取ConnectivityManager对象对应的NetworkInfo对象
			info = connectivityManager.getActiveNetworkInfo();

			// A null NetworkInfo means no active network, and both that and an unavailable network
			// set isAvailable false. A reconnect is requested on every broadcast with an available
			// network, not only on a change.
			if (info != null && info.isAvailable()) {
				isAvailable = true;
				String name = info.getTypeName();
				Log.d("mark", "当前网络名称：" + name);

				// 网络恢复, 如果Socket连接断开, 重连
				SocketManager.getInstance().connectSocket();
			} else {
				isAvailable = false;
			}
		}
	}
}
