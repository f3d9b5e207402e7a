/*
 * Lists the devices bound to a phone id from the app server's getApparatus endpoint, sending the
 * id as u. ParseResult converts each element of d.list into a Machine, and getMachines returns the
 * collection. The field starts as an empty list and is only ever replaced by a new list, so
 * callers never see null.
 */
package com.galneto.benelife.webInterface;

import android.content.Context;

import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.tools.AppConfig;
import com.pelmelio.webInterface.InterfaceBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBindMachinesService extends InterfaceBase {

	public GetBindMachinesService(Context context, String appId, OnServiceListener onServiceListener) {
		super(context);
		this.onServiceListener = onServiceListener;
		this.hostUrl_ = "http://" + AppConfig.serverHost() + ":8080/kqjhq/user/getApparatus.do?";
		this.uuid = appId;
	}

	public ArrayList<Machine> getMachines() {
		return machines;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		StringBuilder reqBuilder = new StringBuilder();
		reqBuilder.append("u=").append(uuid);
		rawReq_ = reqBuilder.toString();
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		try {
			if (jsonObject != null && !jsonObject.isNull("d")) {
				JSONObject json = jsonObject.getJSONObject("d");
				if (!json.isNull("list")) {
					JSONArray jsonArray = json.getJSONArray("list");
					// A fresh list is built and swapped in only after every element converts, so a
					// JSONException midway keeps the previous list intact; an empty d.list yields
					// an empty list.
					ArrayList<Machine> machines = new ArrayList<Machine>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Machine machine = Machine.machineWithJson(object);
						machines.add(machine);
					}
					this.machines = machines;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String uuid;

	private ArrayList<Machine> machines = new ArrayList<Machine>();
}
