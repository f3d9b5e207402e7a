/*
 * Static helpers for the device list. They keep the selected machine, the last Wi-Fi credentials
 * and a JSON copy of bound machines in shared preferences, and they read, insert, update and
 * delete Machine rows through a fresh SQLOperate on each call. Rows are keyed by the first 12
 * characters of a machine's 16-character ID, which getMachineID12 extracts. saveBindMachineForDB
 * joins these pieces: it looks a machine up by that key and, if it is absent, creates one with a
 * unique default name and the first icon. It then marks the machine as the operation machine and
 * upserts it. Other helpers map icon indexes to drawable names and resource IDs, read Wi-Fi state
 * and pad numbers.
 */
package com.galneto.benelife.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galneto.benelife.R;
import com.galneto.benelife.db.SQLOperate;
import com.galneto.benelife.entities.AuthMode;
import com.galneto.benelife.entities.Machine;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.SharedPreferenceUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppTools {
	
	/**
	 * Returns the package's versionName. It returns "" when the name is null or empty, or when the
	 * lookup throws, in which case the exception is logged.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;

			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	
	public static boolean serverIsMina(){
		return "".equalsIgnoreCase("Mina");
	}

	/**
	 * Pads to two digits: a number whose integer division by 10 is 0 gets a leading "0", so 7
	 * gives "07" and 12 gives "12".
	 */
	public static String formatNumber(int number){
		return number/10 < 1 ? "0" + number : "" + number;
	}
	
	/**
	 * 判断一个对象是为null
	 * @param object  传入的判断对象
	 * @return 若object为null,则返回true;为String且为"",也返回true
	 */
	public static boolean isEmpty(Object object){
		// Only null and the empty String count as empty; any other object, such as an empty list,
		// returns false.
		return object == null || "".equals(object);
	}
	
	public static String getIMEI(Context context){
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getDeviceId();
	}
	
	/**
	 * 保存绑定的设备
	 * @param machineNames
	 */
	public static void saveBindMachinesForLocalJson(Context context,List<Machine> machineNames){
		// Serializes each machine's ID16, name, icon name and bind flag into a JSON array and
		// stores the array text under "bindMachines", replacing the previous copy. A machine whose
		// put throws is left out of the array.
		JSONArray  jsonArray = new JSONArray();
		for (int i=0; i<machineNames.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			Machine machine = machineNames.get(i);
			try {
				jsonObject.put("MachineUUID", machine.getMachineID16());
				jsonObject.put("Name", machine.getName());
				jsonObject.put("IconName", machine.getIconName());
				jsonObject.put("isBind", machine.isBind());
			
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LKLog.i("machineNames ===> "+jsonArray.toString());
		SharedPreferenceUtil.getInstance(context).save("bindMachines", jsonArray.toString());
	}
	
	public static String getCreateMachineSoleName(List<Machine> localMachines){
		// Tries the fixed prefix with 1 up to n, for n machines, and returns the first name not
		// already used. If every one is taken, the else branch leaves n+1. For example, with names
		// -1 and -2: at i=1 the name is taken and becomes -2, at i=2 it is taken and becomes -3,
		// and the loop ends returning -3. A null or empty list gives -1.
		String name = "享优乐-1";
		if(localMachines != null && localMachines.size() >0){
			for (int i = 1; i <= localMachines.size(); i++) {
				name = "享优乐-" + i;
				boolean exist = existMachineName(localMachines, name);//判断名称是否存在，存在+1
				if (!exist) {
					break;
				}else{
					name = "享优乐-" + (i+1);
				}
			}
		} 
		return name;
		
	}
	
	
	public static void saveOperationMachine(Context context,Machine machine){
		// Stores only the 16-character ID, so getOperationMachine rebuilds a Machine that carries
		// that ID alone.
		SharedPreferenceUtil.getInstance(context).save("OperationMachine", machine.getMachineID16());
	}
	
	public static Machine getOperationMachine(Context context){
		Machine machine = null;
		String operationMachineId = SharedPreferenceUtil.getInstance(context).getString("OperationMachine");
		// An empty value, as written by removeOperationMachine, reads as no selection and yields
		// null.
		if(operationMachineId != null && !"".equals(operationMachineId)){
			machine = new Machine();
			machine.setMachineID16(operationMachineId);
		}
		return machine;
	}
	
	public static void removeOperationMachine(Context context){
		SharedPreferenceUtil.getInstance(context).save("OperationMachine", "");
	}
	
	public static void saveWifi(Context context,String ssid,String pwd){
		// Both values share the keys read back by getWifi, and a later call overwrites them.
		SharedPreferenceUtil.getInstance(context).save("ssid", ssid);
		SharedPreferenceUtil.getInstance(context).save("password", pwd);
	}
	
	public static String[] getWifi(Context context){
		String[] wifi = null;
		String ssid = SharedPreferenceUtil.getInstance(context).getString("ssid");
		String password = SharedPreferenceUtil.getInstance(context).getString("password");
		// Returns null unless a non-empty SSID is stored; the password is returned as stored.
		if(ssid != null && !"".equals(ssid)){
			wifi = new String[]{ssid,password}; 
		}
		return wifi;
	}
	
	/**
	 * Maps indexes 0 to 4 to the five icon names, and any other index gives "".
	 * getMachineNameIconResID reverses this mapping.
	 */
	public static String getIndexForIconImageName(int index){
		String result = "";
		switch (index) {
		case 0:
			result = "device_list_purifier_icon_1";
			break;
		case 1:
			result = "device_list_purifier_icon_2";
			break;
		case 2:
			result = "device_list_purifier_icon_3";
			break;
		case 3:
			result = "device_list_purifier_icon_4";
			break;
		case 4:
			result = "device_list_purifier_icon_5";
			break;
		}
		return result;
	}
	
	/**
	 * An unknown or null name gives 0, which is not a valid drawable resource ID.
	 */
	public static int getMachineNameIconResID(String iconSrcName){
		int result = 0;
		if("device_list_purifier_icon_1".equals(iconSrcName)){
			result = R.drawable.device_list_purifier_icon_1;
		}else if("device_list_purifier_icon_2".equals(iconSrcName)){
			result = R.drawable.device_list_purifier_icon_2;
		}else if("device_list_purifier_icon_3".equals(iconSrcName)){
			result = R.drawable.device_list_purifier_icon_3;
		}else if("device_list_purifier_icon_4".equals(iconSrcName)){
			result = R.drawable.device_list_purifier_icon_4;
		}else if("device_list_purifier_icon_5".equals(iconSrcName)){
			result = R.drawable.device_list_purifier_icon_5;
		}
		return result;
	}
	
	public static String getLocalizedStringForIconName(Context context,String iconName){
		// 客厅  卧室  书房  办公室
		String result = iconName;
		// Matches either the Chinese or the English label and returns the label for the current
		// locale. Anything else, including null and "", is returned unchanged.
		if(iconName != null && !"".equals(iconName)){
			if(iconName.equals("客厅") || iconName.equals("Sitting Room")){
				result = context.getResources().getString(R.string.sitting_room);
			}else if(iconName.equals("卧室") || iconName.equals("Bedroom")){
				result = context.getResources().getString(R.string.bedroom);
			}else if(iconName.equals("书房") || iconName.equals("Study")){
				result = context.getResources().getString(R.string.study);
			}else if(iconName.equals("办公室") || iconName.equals("Office")){
				result = context.getResources().getString(R.string.office);
			}
		}
		return result;	
	}
	
	/**
	 * 获取wifi SSID
	 */
	public static String getWiFiSSID(Context context) {
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMgr.getConnectionInfo();
		String ssid = null;
		if(info != null){
			ssid = info.getSSID();
		}
		
		if(ssid!= null && ssid.length() > 0){
			// WifiInfo wraps a UTF-8 SSID in double quotes; removing every quote leaves the bare
			// name. The result is null when there is no connection info.
			ssid = ssid.replaceAll("\"","");
		}
		return ssid;
	}
	/**
	 * 
	 * @Title: getSSIDAuthMode
	 * @Description: 判断wifi开放方式
	 * @param context
	 * @param SSIDName
	 * @return
	 */
	public static AuthMode getSSIDAuthMode(Context context, String SSIDName) {
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Returns the mode of the first scan result with this SSID that advertises WEP or WPA. The
		// checks run in order WEP, both PSK, WPA2-PSK, WPA-PSK, then the same for EAP, so PSK wins
		// over EAP. For example, capabilities "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" give "WPA-PSK
		// WPA2-PSK" and 9.
		List<ScanResult> ScanResultlist = wifiMgr.getScanResults();
		// 默认无密码
		AuthMode authMode = new AuthMode();
		int len = ScanResultlist.size();
		for (int i = 0; i < len; i++) {
			ScanResult AccessPoint = ScanResultlist.get(i);
			if (AccessPoint.SSID.equals(SSIDName)) {
				boolean WpaPsk = AccessPoint.capabilities.contains("WPA-PSK");
				boolean Wpa2Psk = AccessPoint.capabilities.contains("WPA2-PSK");
				boolean Wpa = AccessPoint.capabilities.contains("WPA-EAP");
				boolean Wpa2 = AccessPoint.capabilities.contains("WPA2-EAP");
				if (AccessPoint.capabilities.contains("WEP")) {
					authMode.mAuthString = "OPEN-WEP";
					authMode.mAuthMode = 0;
					return authMode;
				} else if (WpaPsk && Wpa2Psk) {
					authMode.mAuthString = "WPA-PSK WPA2-PSK";
					authMode.mAuthMode = 9;
					return authMode;
				} else if (Wpa2Psk) {
					authMode.mAuthString = "WPA2-PSK";
					authMode.mAuthMode = 7;
					return authMode;
				} else if (WpaPsk) {
					authMode.mAuthString = "WPA-PSK";
					authMode.mAuthMode = 4;
					return authMode;
				} else if (Wpa && Wpa2) {
					authMode.mAuthString = "WPA-EAP WPA2-EAP";
					authMode.mAuthMode = 8;
					return authMode;
				} else if (Wpa2) {
					authMode.mAuthString = "WPA2-EAP";
					authMode.mAuthMode = 6;
					return authMode;
				} else if (Wpa) {
					authMode.mAuthString = "WPA-EAP";
					authMode.mAuthMode = 3;
					return authMode;
				}
				// A match with none of these flags is recorded as OPEN, but the loop keeps going,
				// so a later result with the same SSID and a secured capability replaces it. When
				// nothing matches, the default AuthMode is returned.
				authMode.mAuthString = "OPEN";
				authMode.mAuthMode = 0;
				
			}
		}

		return authMode;
	}
		
	public static void saveBindMachineForDB(Context context,String machineID){
		// Looks the machine up by its 12-character prefix, so a stored machine whose ID16 differs
		// only in the last four characters is found and has its ID16 replaced.
		Machine m = AppTools.getMachine(context, AppTools.getMachineID12(machineID));
		if(m != null){
			m.setBind(false);
			m.setMachineID16(machineID);
		}else{
			// A new machine gets a name not used in the current database list, plus the first
			// icon.
			List<Machine> machines = getMachineList(context);
			m = new Machine();
			m.setMachineID16(machineID);
			String name = getCreateMachineSoleName(machines);
			m.setName(name);
			m.setIconName(getIndexForIconImageName(0));
			m.setBind(false);
		}
		
		// Marks the machine as the operation machine, then upserts it keyed by its 12-character
		// ID.
		saveOperationMachine(context,m);
		saveMachine(context, m);
	}
	
	/**
	 * Uses an exact, case-sensitive name match; every machine needs a non-null name, or
	 * getName().equals throws.
	 */
	public static boolean existMachineName(List<Machine> machines,String name){
		boolean exist = false;
		for (int j = 0; j <machines.size(); j++) {
			if(machines.get(j).getName().equals(name)){
				exist = true;
				break;
			}
		}
		return exist;
	}
	
	public static List<Machine> getMachineList(Context context){
		SQLOperate db = new SQLOperate(context);
		return db.getMachineList();
	}
	
	public static Machine getMachine(Context context,String uuid){
		SQLOperate db = new SQLOperate(context);
		return db.getMachine(uuid);
	}
	
	public static void saveMachine(Context context,Machine m){
		SQLOperate db = new SQLOperate(context);
		// Upsert: updates when a row with this 12-character ID exists and inserts otherwise.
		if(db.isExistMachine(m.getMachineID12())){
			db.updateMachine(m);
		}else{
			db.saveMachine(m);
		}
	}
	
	public static void deleteMachines(Context context,List<Machine> machines){
		SQLOperate db = new SQLOperate(context);
		for (Machine machine : machines) {
			// Deletes by 12-character ID, so machines sharing that prefix share one row.
			db.deleteMachine(machine.getMachineID12());
		}
	}
	
	
	/**
	 * Applies the same per-machine upsert as saveMachine, using one SQLOperate for the whole list.
	 */
	public static void saveMachineList(Context context,List<Machine> machines){
		SQLOperate db = new SQLOperate(context);
		for (Machine machine : machines) {
			if(db.isExistMachine(machine.getMachineID12())){
				db.updateMachine(machine);
			}else{
				db.saveMachine(machine);
			}
		}
	}

	
	public static void updateMachine(Context context,Machine m){
		SQLOperate db = new SQLOperate(context);
		db.updateMachine(m);
	}
	
	public static void deleteMachine(Context context,Machine m){
		SQLOperate db = new SQLOperate(context);
		db.deleteMachine(m.getMachineID12());
	}
	
	public static void clearMachine(Context context){
		SQLOperate db = new SQLOperate(context);
		db.clearMachine();
	}
	
	/**
	 * Returns the first 12 characters, so a 16-character ID loses its last four; null or shorter
	 * IDs are returned unchanged.
	 */
	public static String getMachineID12(String id16)
	{
		if(id16 != null && id16.length()>=12)
		{
			return id16.substring(0, 12);
		}
		return id16;
	}
	
	
}
