/*
 * Holds a device's firmware version and upgrade status parsed from server JSON, and keeps the most
 * recently parsed instance in a static field. machineWithJson replaces that shared instance on
 * each non-null input. getMachineVersion hands it to any caller later. Callers therefore see
 * whichever parse ran last, and null until a parse succeeds.
 */
package com.galneto.benelife.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机器版本号
 * 
 */
public class MachineVersionBean implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every caller: it is the last bean that machineWithJson built, and both static
	 * methods return it.
	 */
	static MachineVersionBean machine=null;

	
	/**
	 * wifi版本号
	 */
	private String wifiVer;
	/**
	 * MCU版本号
	 */
	private String icVer;
	/**
	 * 机子版本的升级类型
	 */
	private int upType;
	/**
	 * 当前机子版本压缩包上传时间(日期)
	 */
	private String vUpdateTime;
	/**
	 * 机子升级状态
	 */
	private String upState;
	/**
	 * wifi 最新版本的版本号
	 */
	private String lastWifiVer;
	/**
	  * MCU最新版本的版本号
	  */
	private String lastIcVer;
	/**
	 * 机器位置
	 */
	private String loca;
	
	public String getLoca() {
		return loca;
	}

	public void setLoca(String loca) {
		this.loca = loca;
	}

	public String getWifiVer() {
		return wifiVer;
	}

	public void setWifiVer(String wifiVer) {
		this.wifiVer = wifiVer;
	}

	public String getIcVer() {
		return icVer;
	}

	public void setIcVer(String icVer) {
		this.icVer = icVer;
	}

	public int getUpType() {
		return upType;
	}

	public void setUpType(int upType) {
		this.upType = upType;
	}

	/**
	 * machineWithJson does not read an upload time, so this stays null unless setvUpdateTime is
	 * called.
	 */
	public String getvUpdateTime() {
		return vUpdateTime;
	}

	public void setvUpdateTime(String vUpdateTime) {
		this.vUpdateTime = vUpdateTime;
	}

	public String getUpState() {
		return upState;
	}

	public void setUpState(String upState) {
		this.upState = upState;
	}

	/**
	 * Returns null until machineWithJson has succeeded at least once with a non-null object.
	 */
	public static MachineVersionBean getMachineVersion(){
		return machine;
	}
	

	public static MachineVersionBean machineWithJson(JSONObject jsonObject) throws JSONException {
		// A null jsonObject leaves the shared instance untouched, so the method returns the
		// previous bean, or null.
		if (jsonObject != null) {

			String wifiVer = !jsonObject.isNull("wifiVer") ? jsonObject.getString("wifiVer") : "";
			// Unlike the other keys, "upType" has no isNull default. A missing, null or
			// non-numeric value throws a JSONException. Because all reads come before the new bean
			// is created, such a throw leaves the earlier shared bean in place.
			int upType = jsonObject.getInt("upType");
			String icVer = !jsonObject.isNull("icVer") ? jsonObject.getString("icVer") : "";
			String upState = !jsonObject.isNull("upState") ? jsonObject.getString("upState") : "";
			String lastWifiVer = !jsonObject.isNull("lastWifiVer") ? jsonObject.getString("lastWifiVer"): "";
			String lastIcVer = !jsonObject.isNull("lastIcVer") ? jsonObject.getString("lastIcVer"): "";
			String loca = !jsonObject.isNull("loca") ? jsonObject.getString("loca"): "";
			
			// A new object replaces the shared one, so callers already holding the old bean keep
			// their old values.
			machine = new MachineVersionBean();
			machine.setLastIcVer(lastIcVer);
			machine.setLastWifiVer(lastWifiVer);
			System.out.println("wifiVer"+wifiVer+"  upState="+upState+" icVer="+icVer+" upState="+upState);
			machine.setWifiVer(wifiVer);
			machine.setUpType(upType);
			machine.setIcVer(icVer);
			machine.setUpState(upState);
			machine.setLoca(loca);
		}
		return machine;
	}

	public String getLastWifiVer() {
		return lastWifiVer;
	}

	public void setLastWifiVer(String lastWifiVer) {
		this.lastWifiVer = lastWifiVer;
	}

	public String getLastIcVer() {
		return lastIcVer;
	}

	public void setLastIcVer(String lastIcVer) {
		this.lastIcVer = lastIcVer;
	}

	
}
