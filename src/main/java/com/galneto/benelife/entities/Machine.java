/*
 * Describes one device: its identity, address, credentials, location and firmware version data,
 * mostly as strings. machineWithJson builds an instance from a server JSON object. setMachineID16
 * derives machineID12 and password from a combined 16-character ID. The parser calls
 * setMachineID16 first and then overwrites both derived fields, so the raw JSON values win. model,
 * isBind, machineState and vUpdateTime are filled only through their setters or defaults.
 */
package com.galneto.benelife.entities;

import com.galneto.benelife.tools.AppTools;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机器信息
 * 
 * 
 */
public class Machine implements Serializable {

	/**
	 * 机器的名字
	 */
	private String name;
	/**
	 * 机器的IP
	 */
	private String ip;

	/**
	 * 机器的MAC +Password(4)
	 */
	private String machineID16;
	
	
	/**
	 * 机器的MAC
	 */
	private String machineID12;
	
	
	
	/**
	 * 机器的密码
	 */
	private String password;

	/**
	 * 机器的型号
	 */
	private String model;

	/**
	 * 绑定图片的名字
	 */
	private String iconName;

	/**
	 * 机器是否是绑定过的
	 */
	private boolean isBind;
	
	
	
	/**
	 * 机器位置
	 */
	private String location;
	
	
	/**
	 * 机器状态
	 */
	private String machineState;
	
	/**
	 * Wifi版本号
	 */
	private String wifiVer;
	/**
	 * ic版本号
	 */
	private String icVer;
	/**
	 * 机子版本的升级类型
	 */
	private String upType;
	/**
	 * 当前机子版本压缩包上传时间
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
	 * machineWithJson does not set this, so a parsed Machine returns null here until
	 * setMachineState is called.
	 */
	public String getMachineState() {
		return machineState;
	}

	public void setMachineState(String machineState) {
		this.machineState = machineState;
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

	public void setUpType(String upType) {
		this.upType = upType;
	}

	/**
	 * Not filled by machineWithJson, which reads no upload-time key, so it is null on a parsed
	 * Machine.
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 将后台返回的数据转化为 Machine格式
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static Machine machineWithJson(JSONObject jsonObject) throws JSONException {

		// Returned as null when jsonObject is null.
		Machine machine = null;

		if (jsonObject != null) {

			// "uc" is the device ID that becomes machineID12 and the first part of machineID16; if
			// it is missing or null it becomes "".
			String machineUUID = !jsonObject.isNull("uc") ? jsonObject.getString("uc") : "";
			// 只校验"o"字段的类型，值不使用
			if (!jsonObject.isNull("o")) {
				jsonObject.getBoolean("o");
			}
			
			String name = !jsonObject.isNull("n") ? jsonObject.getString("n") : "";
			String ip2 = !jsonObject.isNull("ip") ? jsonObject.getString("ip") : "";
			
			String location = !jsonObject.isNull("loca") ? jsonObject.getString("loca"): "";
			String password = !jsonObject.isNull("pw") ? jsonObject.getString("pw") : "";
			String wifiVer = !jsonObject.isNull("wifiVer") ? jsonObject.getString("wifiVer") : "";
			String upType = !jsonObject.isNull("upType") ? jsonObject.getString("upType") : "";
			 
			String icVer = !jsonObject.isNull("icVer") ? jsonObject.getString("icVer") : "";
			String upState = !jsonObject.isNull("upState") ? jsonObject.getString("upState") : "";
			String lastWifiVer = !jsonObject.isNull("lastWifiVer") ? jsonObject.getString("lastWifiVer"): "";
			String lastIcVer = !jsonObject.isNull("lastIcVer") ? jsonObject.getString("lastIcVer"): "";
			
			machine = new Machine();
			// machineID16 is "uc" followed by "pw". For example "AABBCCDDEEFF" and "1234" give
			// "AABBCCDDEEFF1234", which setMachineID16 splits back into those two parts.
			machine.setMachineID16((machineUUID+ password));
		    // This assignment runs after the split, so machineID12 always equals the raw "uc" even
		    // when "uc" is not 12 characters long. With a 14-character "uc", the split result is
		    // replaced here.
		    machine.machineID12= machineUUID;
			machine.setName(name);
			machine.setIp(ip2);
			// Every parsed machine gets the icon name that AppTools returns for index 0, whatever
			// the JSON contains.
			machine.setIconName(AppTools.getIndexForIconImageName(0));
			machine.setLocation(location);
			// This replaces the 4-character password that setMachineID16 may have cut from
			// machineID16, so the stored password is the full "pw" value.
			machine.setPassword(password);
			machine.setLastIcVer(lastIcVer);
			machine.setLastWifiVer(lastWifiVer);
			System.out.println("wifiVer"+wifiVer+"  upState="+upState+" icVer="+icVer+" upState="+upState);
			machine.setWifiVer(wifiVer);
			machine.setUpType(upType);
			machine.setIcVer(icVer);
			machine.setUpState(upState);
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

	/**
	 * Defaults to false and is never set by machineWithJson, so only setBind marks a machine as
	 * bound.
	 */
	public boolean isBind() {
		return isBind;
	}

	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	/**
	 * There is no setter for this value; only setMachineID16 or machineWithJson assigns it.
	 */
	public String getMachineID12() {
		return machineID12;
	}

	public String getMachineID16() {
		return machineID16;
	}

	/**
	 * Stores the combined ID as given. When it is 16 or more characters, chars 0-11 become
	 * machineID12 and chars 12-15 become password, and anything past 16 is ignored. For null or
	 * shorter input, those two fields keep their previous values.
	 */
	public void setMachineID16(String machineID16) {
		this.machineID16 = machineID16;
		if(machineID16!=null&&machineID16.length()>=16){
			this.machineID12=machineID16.substring(0,12);
			this.password=machineID16.substring(12,16);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

}
