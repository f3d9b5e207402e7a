/*
 * Registers this phone with the app server's reg endpoint and reads back the account record.
 * BuildParams always sends the phone id as u and the platform tag "android" as t, and adds a
 * URL-encoded password p between them only when one was given. ParseResult converts d.user into an
 * AppRegisterInfo for getAppRegisterInfo, which returns null until a reply has been parsed.
 */
package com.galneto.benelife.webInterface;

import android.content.Context;

import com.galneto.benelife.entities.AppRegisterInfo;
import com.galneto.benelife.tools.AppConfig;
import com.pelmelio.webInterface.InterfaceBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAppService extends InterfaceBase {
	private static final String TAG = "RegisterAppService";

	public RegisterAppService(Context context, String phoneUUID, String userPassword,
			OnServiceListener onServiceListener) {
		super(context);
		this.serviceTag = TAG;
		this.onServiceListener = onServiceListener;
		hostUrl_ = "http://" + AppConfig.serverHost() + ":8080/kqjhq/user/reg.do?";
		uuid = phoneUUID;
		this.userPassword = userPassword;
	}

	public AppRegisterInfo getAppRegisterInfo() {
		return appRegisterInfo;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		StringBuilder reqBuilder = new StringBuilder();
		reqBuilder.append("u=").append(uuid);
		// A null password leaves p out entirely, e.g. "u=X&t=android", while a non-null one gives
		// "u=X&p=...&t=android"; an empty string still sends an empty p.
		if (userPassword != null) {
			reqBuilder.append("&");
			reqBuilder.append("p=");
			try {
				reqBuilder.append(URLEncoder.encode(userPassword, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				// Falls back to the raw password when UTF-8 encoding is reported unavailable.
				reqBuilder.append(userPassword);
			}
		}
		reqBuilder.append("&");
		reqBuilder.append("t=");
		reqBuilder.append(osType);
		rawReq_ = reqBuilder.toString();
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		try {
			if (jsonObject != null && !jsonObject.isNull("d")) {
				JSONObject json = jsonObject.getJSONObject("d");
				if (!json.isNull("user")) {
					JSONObject user = json.getJSONObject("user");
					appRegisterInfo = AppRegisterInfo.appRegisterInfoWithJson(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String uuid;
	private String userPassword;
	private AppRegisterInfo appRegisterInfo;
	private String osType = "android";

}
