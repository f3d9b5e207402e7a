/*
 * Binds a device to this phone's account through the app server's addApparatus endpoint. The two
 * shorter constructors feed into the full one, filling the omitted name, model and password with
 * empty strings. The full constructor URL-encodes location, name and password in UTF-8 before
 * BuildParams joins all six values into the query. ParseResult turns the reply's d.a object into a
 * Machine for getMachine, which stays null when the reply lacks those keys.
 */
package com.galneto.benelife.webInterface;

import android.content.Context;

import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.tools.AppConfig;
import com.pelmelio.webInterface.InterfaceBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMachineService extends InterfaceBase {
	private static final String TAG = "BindMachineService";

	public String getMachineUUID() {
		return machineUUID;
	}

	public Machine getMachine(){
		return machine;
	}
	
	public BindMachineService(Context context, String appId, String machineUUID, String machineLoc,
			OnServiceListener onServiceListener) {
		this(context, appId, machineUUID, machineLoc, "", "", "", onServiceListener);
	}

	public BindMachineService(Context context, String appId, String machineUUID, String machineLoc, String machineName,
			OnServiceListener onServiceListener) {
		this(context, appId, machineUUID, machineLoc, machineName, "", "", onServiceListener);

	}

	public BindMachineService(Context context, String appId, String machineUUID, String machineLoc, String machineName,
			String machineModel, String machinePassword, OnServiceListener onServiceListener) {
		super(context);
		this.serviceTag = TAG;
		this.onServiceListener = onServiceListener;
		hostUrl_ = "http://" + AppConfig.serverHost() + ":8080/kqjhq/user/addApparatus.do?";
		phoneUUID = appId;
		this.machineUUID = machineUUID;
		this.machineName = machineName;
		this.machineModel = machineModel;
		this.machinePassword = machinePassword;
		// If UTF-8 is reported unsupported, only the location is reset to its raw value. Name and
		// password keep whatever the earlier assignments or completed encode calls left, since the
		// calls run in order.
		try {
			this.machineLoc = URLEncoder.encode(machineLoc, "utf-8");
			this.machineName = URLEncoder.encode(machineName, "utf-8");
			this.machinePassword = URLEncoder.encode(machinePassword, "utf-8");
		} catch (UnsupportedEncodingException e) {
			this.machineLoc = machineLoc;
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		StringBuilder reqBuilder = new StringBuilder();
		// Keys: u is the phone id, a the device id, then location, n name, t model and p password.
		// location, n and p carry encoded values; u, a and t are appended as given.
		reqBuilder.append("u=").append(phoneUUID).append("&").append("a=").append(machineUUID).append("&")
				.append("location=").append(machineLoc).append("&").append("n=").append(machineName).append("&")
				.append("t=").append(machineModel).append("&").append("p=").append(machinePassword);
		rawReq_ = reqBuilder.toString();
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		try {
			if (jsonObject != null && !jsonObject.isNull("d")) {
				JSONObject returnJson = jsonObject.getJSONObject("d");
				if (!returnJson.isNull("a")) {
					JSONObject js = returnJson.getJSONObject("a");
					machine = Machine.machineWithJson(js);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String phoneUUID;
	private String machineUUID;
	private String machineName;
	private String machineLoc;
	private String machineModel;
	private String machinePassword;
	private Machine machine;

}
