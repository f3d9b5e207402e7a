/*
 * Holds the newest app version the server reports: platform, version string, description and a
 * download URL. objectWithJson reads these from short JSON keys and builds the full download
 * address from AppConfig's server host. The remaining methods are accessors and toString.
 */
package com.galneto.benelife.entities;

import com.galneto.benelife.tools.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的最新版本信息
 * 
 */
public class ServerVersionInfo {

	/**
	 * 平台
	 * iOS 和Android
	 */
	private String os;


	/**
	 * 版本号：1.0.0;2.5.3之类
	 */
	private  String versionCode;
	
	/**
	 * App的下载描述
	 */
	
	private String description;
	
	/**
	 * App的下载地址：服务器地址 + 相对路径
	 */
	private String downloadPath;
	
	
	/**
	 * Reads "t", "v", "m" and "u" into a new object. It returns null when jsonObject is null.
	 */
	public static ServerVersionInfo objectWithJson(JSONObject jsonObject) throws JSONException{

		
		ServerVersionInfo appVersion=null;
		if(jsonObject!=null){
			// An absent or JSON-null key becomes "", so os, versionCode and description are never
			// null on a parsed object.
			String os = !jsonObject.isNull("t")?jsonObject.getString("t"):"";
			String versionCode  = !jsonObject.isNull("v")?jsonObject.getString("v"):"";
			String description=!jsonObject.isNull("m")?jsonObject.getString("m"):"";
			// "u" is appended unchanged to the server's address prefix, so a "u" of "/a.apk" gives
			// prefix + "/a.apk". When "u" is missing, downloadPath is just the prefix and is never
			// empty.
			String downloadPath="http://" + AppConfig.serverHost() + ":8080"+(!jsonObject.isNull("u")?jsonObject.getString("u"):"");
			appVersion = new ServerVersionInfo();
			appVersion.setOs(os);
			appVersion.setVersionCode(versionCode);
			appVersion.setDescription(description);
			appVersion.setDownloadPath(downloadPath);
		}
		return appVersion;
	}
	
	@Override
	public String toString() {
		// Prints all four fields, including the full download URL built during parsing.
		return "ServerVersionInfo [os=" + os + ", versionCode=" + versionCode
				+ ", description=" + description + ", downloadPath="
				+ downloadPath + "]";
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

}
