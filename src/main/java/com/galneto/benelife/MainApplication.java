/*
 * Process-wide singleton that holds shared app state: selected machines, connection index, filter
 * version, app id, and cached city and address. On launch it starts the long-lived pieces:
 * SocketManager, the map manager with location lookup, a screen-state receiver and a connectivity
 * receiver. Locking the screen closes the socket and unlocking reconnects it, while NetReceiver
 * reconnects when a network becomes available. Version checking takes a ServerVersionInfo via
 * setVersionInfo, compares it in checkVersion and shows the upgrade dialog in updateVersion.
 */
package com.galneto.benelife;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKGeneralListener;
import com.galneto.benelife.dialog.AppDialog;
import com.galneto.benelife.entities.City;
import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.entities.MachineVersionBean;
import com.galneto.benelife.entities.ServerVersionInfo;
import com.galneto.benelife.socket.SocketManager;
import com.galneto.benelife.tools.AppTools;
import com.galneto.benelife.tools.WeatherUtil;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.MapUtil;
import com.pelmelio.tools.SharedPreferenceUtil;
import com.pelmelio.tools.ViewUtil;

import java.util.List;

public class MainApplication extends Application {

	private static final String TAG = "MainApplication";
	private BMapManager mapManager = null;
	private boolean isMapRegisterSuccess = true;
	private Context context;
	public CacheData cacheData;
	public boolean isShowVersion = false;
	public boolean isUpMachineVersion;
	/**
	 * Set in onCreate; getApplication returns null before that.
	 */
	private static MainApplication application;

	private String appId;// 挂载设备id

	private boolean isLockScreen;// 锁屏
	private List<Machine> machines;// 环境机-集合
	private Machine machine;// 环境-机--
	private String mid;
	private String preString;// 空气质量与设备的数据关系
	private String ctoString;
	private String hepaString;
	private int mConnectIndex;

	private MachineVersionBean machineVersion;//滤网设备版本号

	private ServerVersionInfo serverVersionInfo;//服务器访问结果
	private String curVersion = "";//当前版本
	private String newVersion = null;//最新版本

	// mkaddrinfo city
	public class CacheData {

		/**
		 * Both fields are null when a CacheData is created; the location callback fills them.
		 */
		public City city;
		public MKAddrInfo mkAddrInfo;

	}

	public MachineVersionBean getMachineVersion() {
		return machineVersion;
	}

	public void setMachineVersion(MachineVersionBean machineVersion) {
		this.machineVersion = machineVersion;
	}

	public int getConnectIndex() {
		return mConnectIndex;
	}

	public void setConnectIndex(int mConnectIndex) {
		this.mConnectIndex = mConnectIndex;
	}

	public List<Machine> getMachines() {
		return machines;
	}

	public void setMachines(List<Machine> machines) {
		this.machines = machines;
	}

	public Machine getMachine() {
		return machine;
	}

	public void setMachine(Machine machine) {
		this.machine = machine;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getPreString() {
		return preString;
	}

	public void setPreString(String preString) {
		this.preString = preString;
	}

	public String getCtoString() {
		return ctoString;
	}

	public void setCtoString(String ctoString) {
		this.ctoString = ctoString;
	}

	public String getHepaString() {
		return hepaString;
	}

	public void setHepaString(String hepaString) {
		this.hepaString = hepaString;
	}

	public boolean isLockScreen() {
		return isLockScreen;
	}

	public void setLockScreen(boolean isLockScreen) {
		this.isLockScreen = isLockScreen;
	}

	public static MainApplication getApplication() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化获取Context
		context = this;
		application = this;
		curVersion = AppTools.getVersionName(application);

		Log.e(TAG, getApplicationContext().getResources().getDisplayMetrics().toString());

		// Resetting first releases any map manager left from an earlier run and sets
		// isMapRegisterSuccess back to true, before initApplicationData creates a fresh CacheData
		// and manager.
		destroyApplicationData();
		initApplicationData();
		SocketManager.getInstance(this);// 开启长连接服务

		// 监听开屏、锁屏、解锁
		startScreenBroadcastReceiver();

		// 网络恢复时重连长连接
		netReceiver = new NetReceiver();
		// Kept in a field so onTerminate can unregister it and isNetAvailable can read its last
		// state.
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen on only logs. Screen off sets isLockScreen and drops the socket, and only
			// ACTION_USER_PRESENT (unlock) clears the flag and reconnects, so turning the screen
			// on at a lock screen does not reconnect.
			action = intent.getAction();

			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
				LKLog.i("===> 开屏 <===");

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				LKLog.i("===> 锁屏 <===");
				isLockScreen = true;

				// 长连接关闭
				SocketManager.getInstance().closeMSocket();

			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
				LKLog.i("===> 解锁 <===");
				isLockScreen = false;

				// 长连接开启
				SocketManager.getInstance().connectSocket();
			}

		}
	};

	private void startScreenBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(mScreenReceiver, filter);
	}

	private NetReceiver netReceiver;

	public boolean isNetAvailable() {
		// False until the receiver exists and has seen a connectivity broadcast with an available
		// network.
		return netReceiver != null ? netReceiver.isAvailable() : false;
	}

	// 初始化全局变量
	public void initApplicationData() {
		// CacheData must exist before startMyLocation, because the location callback writes into
		// it without a null check.
		cacheData = new CacheData();

		boolean isPermission = PackageManager.PERMISSION_GRANTED == application.getPackageManager().checkPermission(
				"android.permission.ACCESS_FINE_LOCATION", "com.galneto.benelife");
		// The check only shows a toast; map setup and location start run whether or not the
		// permission is granted.
		if (!isPermission) {
			Toast.makeText(application, "没有设置权限", Toast.LENGTH_SHORT).show();
		}
		mapManager = MapUtil.createMapManager(context, "YOUR_BAIDU_MAP_KEY", mKGeneralListener);
		MapUtil.startMyLocation(mapManager, onMyLocationListener);
	}

	/**
	 * 销毁全局数据
	 */
	public void destroyApplicationData() {

		isMapRegisterSuccess = true;

		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		// After this, initApplicationData must run again before the location callback writes into
		// cacheData.
		cacheData = null;
	}

	// 初始化配置文件
	private void initSharedPreferenceData() {
		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);

		int cityId = sharedPreferenceUtil.getInt("CITY_ID_KEY");
		String cityName = sharedPreferenceUtil.getString("CITY_NAME_KEY");
		if (cityId != -1 && cityName != null) {
			City city = new City();
			city.setId(cityId);
			city.setName(cityName);
			cacheData.city = city;
		}
	}

	// MapManager 回调函数
	MapUtil.OnMyLocationListener onMyLocationListener = new MapUtil.OnMyLocationListener() {

		@Override
		public void onResult(MKAddrInfo result, int i) {

			cacheData.mkAddrInfo = result;

			// A non-null city from WeatherUtil replaces the cached one; a null result keeps the
			// previous city.
			City city = WeatherUtil.getWeatherCity(context);
			if (city != null) {
				cacheData.city = city;
			}
		}

		@Override
		public void onFail() {
		}
	};

	// MapManager 回调函数
	MKGeneralListener mKGeneralListener = new MKGeneralListener() {

		@Override
		public void onGetPermissionState(int iError) {
			// 300: key 授权失败
			if (iError == 300) {
				// Clearing the flag makes the next getMapManager call destroy and rebuild the
				// manager.
				isMapRegisterSuccess = false;
				ViewUtil.toast(context, "Registration failed");
			}
		}

		@Override
		public void onGetNetworkState(int arg0) {
		}
	};

	@Override
	public void onTerminate() {
		// Releases the map manager and the network receiver; Android calls onTerminate only in
		// emulated process environments, not on production devices.
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}

		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
		}
		super.onTerminate();
	}

	public BMapManager getMapManager() {
		// Rebuilds when key registration failed or the manager was destroyed, releasing the old one.
		if (!isMapRegisterSuccess || mapManager == null) {
			if (mapManager != null) {
				mapManager.destroy();
			}
			isMapRegisterSuccess = true;
			mapManager = MapUtil.createMapManager(context, "YOUR_BAIDU_MAP_KEY", mKGeneralListener);
		}
		return mapManager;
	}

	public void setAppId(String appId) {
		setAppId(appId, false);
	}

	/**
	 * With shared true, the id is also saved under app_id in preferences, so getAppId can restore
	 * it after the in-memory value is lost; the one-argument form keeps it in memory only.
	 */
	public void setAppId(String appId, boolean shared) {
		if (shared) {
			SharedPreferenceUtil.getInstance(getApplicationContext())
					.save("app_id", appId);
		}
		this.appId = appId;
	}

	public String getAppId() {
		// An empty in-memory id falls back to the saved app_id value and caches it in the field.
		if (AppTools.isEmpty(appId)) {
			appId = SharedPreferenceUtil.getInstance(getApplicationContext()).getString("app_id");
		}
		return appId;
	}

	/**
	 * Only checkVersion sets this, and nothing here resets it, so once true, checkVersion keeps
	 * returning true for the life of the process.
	 */
	boolean isUpdate = false;

	public boolean checkVersion() {
		if (serverVersionInfo != null) {
			newVersion = serverVersionInfo.getVersionCode();
			// Any difference counts as an update, not only a higher version: current 2.1 and
			// server 2.0 also set isUpdate.
			if (curVersion != null && newVersion != null && !curVersion.equals(newVersion)) {
				isUpdate = true;
			}
		}
		return isUpdate;
	}

	public void updateVersion(final Activity activity) {
		// newVersion is only assigned in checkVersion, so checkVersion must run first; 1 is passed
		// to AppDialog when the versions match and 0 otherwise.
		int isUpversion = 0;
		if (curVersion.equals(newVersion)) {
			isUpversion = 1;
		}
		String curVersionStr = "软件当前版本:" + curVersion;
		String newVersionStr = "发现最新版本:" + newVersion;

		AppDialog dialog = new AppDialog(activity, isUpversion);
		dialog.createVersionDialog(context, curVersionStr, newVersionStr, new AppDialog.OnConfirmDialogListener() {

			@Override
			public void onRightButtonClick() {
				// Opens the server's download path with ACTION_VIEW; serverVersionInfo must have
				// been set through setVersionInfo before the button is pressed.
				Uri uri = Uri.parse(serverVersionInfo.getDownloadPath());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(it);
			}

			@Override
			public void onLeftButtonClick() {
			}
		});
		dialog.show();

	}

	public void setVersionInfo(ServerVersionInfo versionInfo) {
		serverVersionInfo = versionInfo;
	}

}
