/*
 * Looks up a device's version information by its id through the app server's getApparatusInfo
 * endpoint, sending the id as a. ParseResult maps the d.deivce object to a MachineVersionBean for
 * getServerVersionInfo, which returns null until such an object has been parsed.
 */
package com.galneto.benelife.webInterface;

import android.content.Context;

import com.galneto.benelife.entities.MachineVersionBean;
import com.galneto.benelife.tools.AppConfig;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineVersionInfoService extends InterfaceBase {
	private static final String TAG = "MachineVersionInfoService";

	public MachineVersionInfoService(Context context,String machineUUID, OnServiceListener onServiceListener) {
		super(context);
		this.serviceTag = TAG;
		this.machineUUID = machineUUID;
		this.onServiceListener = onServiceListener;
		hostUrl_ = "http://" + AppConfig.serverHost() + ":8080/kqjhq/user/getApparatusInfo.do?";
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		StringBuilder reqBuilder = new StringBuilder();
		reqBuilder.append("a=").append(machineUUID);
		rawReq_ = reqBuilder.toString();
	}

	public MachineVersionBean getServerVersionInfo(){
		return machineVersion;
	}
	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		try {
			if (jsonObject != null && !jsonObject.isNull("d")) {
				JSONObject returnJson = jsonObject.getJSONObject("d");
				// The lookup key "deivce" is matched exactly; a reply without it keeps the earlier
				// bean.
				if (!returnJson.isNull("deivce")) {
					JSONObject js = returnJson.getJSONObject("deivce");
					machineVersion = MachineVersionBean.machineWithJson(js);
				}
				
			}
		} catch (JSONException e) {
			// A parse failure prints a marker line to standard output plus the stack trace and
			// leaves the bean unchanged.
			System.out.println("异常");
			e.printStackTrace();
		}
	}

	private MachineVersionBean machineVersion;

	private String  machineUUID;
}
