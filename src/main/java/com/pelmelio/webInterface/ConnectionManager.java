/*
 * Classifies the SIM operator into one of three card-type constants, detects whether the active
 * network connection uses a WAP access point, and maps a card type to a fixed proxy URL. The three
 * static methods share no state. A caller can pass the result of GetMobileCardType straight to
 * GetProxyAddress.
 */
package com.pelmelio.webInterface;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionManager {
	public static final int CARD_TYPE_MOBILE = 0;
	public static final int CARD_TYPE_UNICOM = 1;
	public static final int CARD_TYPE_TELCOM = 2;

	public static final String MOBILE_CMWAP_ADDR = "http://10.0.0.172:80";
	/**
	 * Unicom and mobile cards share one proxy address, so card types 0 and 1 resolve to the same
	 * URL.
	 */
	public static final String UNICOM_CMWAP_ADDR = MOBILE_CMWAP_ADDR;
	public static final String TELCOM_CMWAP_ADDR = "http://10.0.0.200:80";

	/**
	 * Any operator string other than the two matched codes, including an empty one, yields
	 * CARD_TYPE_MOBILE.
	 */
	public static int GetMobileCardType(Context context) {
		int res = CARD_TYPE_MOBILE;
		TelephonyManager iPhoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iNumeric = iPhoneManager.getSimOperator();
		if (iNumeric.length() > 0) {
			if (iNumeric.equals("46001")) {
				res = CARD_TYPE_UNICOM; // 联通
			} else if (iNumeric.equals("46003")) {
				res = CARD_TYPE_TELCOM; // 电信
			}
		}
		return res;
	}

	public static boolean isNetworkCMWap(Context context) {
		boolean res = false;

		if (null == context) {
			return res;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			// The extra info holds the access point name. equalsIgnoreCase with a literal receiver
			// returns false for a null name, so a missing name counts as non-WAP.
			String strTypeName = info.getExtraInfo();
			if ("cmwap".equalsIgnoreCase(strTypeName) || "uniwap".equalsIgnoreCase(strTypeName)) {
				res = true;
			}
		}

		return res;
	}

	/**
	 * An unknown card type falls into the default branch and keeps the mobile address set at the
	 * start.
	 */
	public static String GetProxyAddress(int cardType) {
		String res = MOBILE_CMWAP_ADDR;
		switch (cardType) {
		case CARD_TYPE_MOBILE:
			res = MOBILE_CMWAP_ADDR;
			break;
		case CARD_TYPE_UNICOM:
			res = UNICOM_CMWAP_ADDR;
			break;
		case CARD_TYPE_TELCOM:
			res = TELCOM_CMWAP_ADDR;
			break;
		default:
			break;
		}
		return res;
	}
}
