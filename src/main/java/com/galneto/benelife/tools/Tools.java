package com.galneto.benelife.tools;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelmelio.tools.LKLog;

import java.util.UUID;

public class Tools {
	
	/**
	 * 获取上下线
	 * @param paramStr
	 * @return
	 */
	public static String[] getOnlineAndOfflineList(String paramStr){
		String[] str = null;
		// Only text starting with "$0SA" is split into CRLF-separated records; anything else gives
		// null.
		if(paramStr != null && !"".equals(paramStr) && paramStr.startsWith("$0SA")){
			LKLog.w("测试上下线报文：",paramStr + " -- " + paramStr.length());
			str = paramStr.split("\r\n");
		}
		return str;
	}
	
	public static String getPhoneUUID(Context context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null id into "null", so hashCode never fails. The same
		// device, SIM and ANDROID_ID always give the same UUID.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);

		// The ANDROID_ID hash forms the high 64 bits. The device-id hash is shifted into the top
		// half of the low 64 bits, and the SIM serial hash fills the bottom half.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		String deviceId = deviceUuid.toString();
		LKLog.d("UUID ==>"+deviceId);
		return deviceId;
	}

}
