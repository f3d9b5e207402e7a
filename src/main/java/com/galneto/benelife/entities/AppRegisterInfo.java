/*
 * Holds one app account's registration record, parsed from a server JSON object that uses short
 * keys, plus a list of bound Machine objects that only setBindMachines fills.
 * appRegisterInfoWithJson is the only parsing path. It reads each key with a default, creates a
 * new instance and fills it through the setters. The other methods are plain accessors and a
 * toString that prints all ten fields.
 */
package com.galneto.benelife.entities;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App注册信息
 * 
 */
public class AppRegisterInfo {


	/**
	 * App唯一ID
	 */
	private String uuid;
	/**
	 * 机器是否在线
	 */
	private boolean isOnline;
	/**
	 * app手机ID
	 */
	private String phoneId;

	/**
	 * 第一次登录App的时间
	 */
	private String firstAppLoginTime;
	
	/**
	 * 第一次登录App的IP
	 */
	private String firstAppLoginIP;
	
	/**
	 * App绑定设备列表
	 */
	private List<Machine> bindMachines;
	
	
	/**
	 * App使用的密码
	 */
	private String appPassword;
	
	/**
	 * App的名字
	 */
	private String appName;
	
	/**
	 * App的Email
	 */
	private String appEmail;
	
	
	/**
	 * App 的OS
	 */
	private String appOS;
	
	/**
	 * 将后台返回的数据转化为 AppRegisterInfo格式
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static AppRegisterInfo appRegisterInfoWithJson(JSONObject jsonObject) throws JSONException{
		// This stays null when jsonObject is null, so callers get null back rather than an empty
		// record.
		AppRegisterInfo appRegisterInfo=null;
		if(jsonObject!=null){
			// isNull is true both for an absent key and for an explicit JSON null, so either case
			// gives "" here; for example {"uuid":null} yields uuid "". The same rule applies to
			// every string key below.
			String uuid =  !jsonObject.isNull("uuid")?jsonObject.getString("uuid"):"";
			String phoneId  = !jsonObject.isNull("uc")?jsonObject.getString("uc"):"";
			// An absent or null "o" counts as offline (false) instead of failing; a present "o"
			// must be readable by getBoolean, or a JSONException stops the whole parse.
			boolean isOnline= !jsonObject.isNull("o")?jsonObject.getBoolean("o"):false;
			String firstAppLoginTime =   !jsonObject.isNull("ll")?jsonObject.getString("ll"):"";
			String firstAppLoginIP = !jsonObject.isNull("lli")?jsonObject.getString("lli"):"";
			String appPassword = !jsonObject.isNull("pw")?jsonObject.getString("pw"):"";
			String appName = !jsonObject.isNull("un")?jsonObject.getString("un"):"";
			String appEmail = !jsonObject.isNull("e")?jsonObject.getString("e"):"";
			String appOS = !jsonObject.isNull("t")?jsonObject.getString("t"):"";
			// The JSON carries no machine list for this object, so bindMachines stays null on a
			// parsed record until setBindMachines is called.
			appRegisterInfo = new AppRegisterInfo();
			appRegisterInfo.setUuid(uuid);
			appRegisterInfo.setPhoneId(phoneId);
			appRegisterInfo.setOnline(isOnline);
			appRegisterInfo.setFirstAppLoginTime(firstAppLoginTime);
			appRegisterInfo.setFirstAppLoginIP(firstAppLoginIP);
			appRegisterInfo.setAppPassword(appPassword);
			appRegisterInfo.setAppName(appName);	
			appRegisterInfo.setAppEmail(appEmail);
			appRegisterInfo.setAppOS(appOS);
		}
		
		return appRegisterInfo;
	}

	@Override
	public String toString() {
		// bindMachines is printed through the list's own toString, and shows as "null" on a record
		// built by appRegisterInfoWithJson.
		return "AppRegisterInfo [uuid=" + uuid + ", phoneId=" + phoneId
				+ ", isOnline=" + isOnline + ", firstAppLoginTime="
				+ firstAppLoginTime + ", firstAppLoginIP=" + firstAppLoginIP
				+ ", bindMachines=" + bindMachines + ", appPassword="
				+ appPassword + ", appName=" + appName + ", appEmail="
				+ appEmail + ", appOS=" + appOS + "]";
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public String getFirstAppLoginTime() {
		return firstAppLoginTime;
	}

	public void setFirstAppLoginTime(String firstAppLoginTime) {
		this.firstAppLoginTime = firstAppLoginTime;
	}

	public String getFirstAppLoginIP() {
		return firstAppLoginIP;
	}

	public void setFirstAppLoginIP(String firstAppLoginIP) {
		this.firstAppLoginIP = firstAppLoginIP;
	}

	public List<Machine> getBindMachines() {
		return bindMachines;
	}

	public void setBindMachines(List<Machine> bindMachines) {
		this.bindMachines = bindMachines;
	}

	public String getAppPassword() {
		return appPassword;
	}

	public void setAppPassword(String appPassword) {
		this.appPassword = appPassword;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppEmail() {
		return appEmail;
	}

	public void setAppEmail(String appEmail) {
		this.appEmail = appEmail;
	}

	public String getAppOS() {
		return appOS;
	}

	public void setAppOS(String appOS) {
		this.appOS = appOS;
	}
}
