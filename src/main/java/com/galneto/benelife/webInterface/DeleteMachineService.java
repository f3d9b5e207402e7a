/*
 * Asks the app server's delApparatus endpoint to unbind a device from a phone id, sending the two
 * ids as u and a. The reply is not kept: ParseResult only logs the parsed JSON at error level, so
 * nothing is exposed for callers to read back.
 */
package com.galneto.benelife.webInterface;

import android.content.Context;
import android.util.Log;

import com.galneto.benelife.tools.AppConfig;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONObject;

public class DeleteMachineService extends InterfaceBase {
	private static final String TAG = "DeleteMachineService";

	public DeleteMachineService(Context context, String appId, String machineUUID,
			OnServiceListener onServiceListener) {
		super(context);
		this.serviceTag = TAG;
		this.onServiceListener = onServiceListener;
		hostUrl_ = "http://" + AppConfig.serverHost() + ":8080/kqjhq/user/delApparatus.do?";
		phoneUUID = appId;
		this.machineUUID = machineUUID;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		StringBuilder reqBuilder = new StringBuilder();
		reqBuilder.append("u=").append(phoneUUID).append("&").append("a=").append(machineUUID);
		rawReq_ = reqBuilder.toString();

	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		// The empty-string prefix turns the JSON text into a plain String for the log call.
		Log.e(TAG, ""+jsonObject.toString());
	}

	private String phoneUUID;
	private String machineUUID;

}
