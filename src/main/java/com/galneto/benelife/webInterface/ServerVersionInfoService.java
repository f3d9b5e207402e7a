/*
 * Fetches the current published version from the app server's version/now endpoint, identifying
 * the client with the fixed type value in os. ParseResult maps d.now into a ServerVersionInfo for
 * getServerVersionInfo. The field stays null when the reply has no d or no now, or when parsing
 * throws.
 */
package com.galneto.benelife.webInterface;

import android.content.Context;

import com.galneto.benelife.entities.ServerVersionInfo;
import com.galneto.benelife.tools.AppConfig;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerVersionInfoService extends InterfaceBase {

	public ServerVersionInfoService(Context context, OnServiceListener onServiceListener) {
		super(context);
		this.onServiceListener = onServiceListener;
		hostUrl_ = "http://" + AppConfig.serverHost() + ":8080/kqjhq/version/now.do?";
	}

	public ServerVersionInfo getServerVersionInfo() {
		return serverVersionInfo;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		StringBuilder reqBuilder = new StringBuilder();
		// The only parameter is the constant os, so every instance sends the same request.
		reqBuilder.append("type=").append(os);
		rawReq_ = reqBuilder.toString();
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		try {
			if (jsonObject != null && !jsonObject.isNull("d")) {
				JSONObject json = jsonObject.getJSONObject("d");
				if (!json.isNull("now")) {
					JSONObject js = json.getJSONObject("now");
					serverVersionInfo = ServerVersionInfo.objectWithJson(js);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private ServerVersionInfo serverVersionInfo;
	private String os = "benelife_android";

}
