/*
 * Fetches the air quality index for a city from the app server's getCityAqi endpoint. The
 * constructor sets the URL and city, BuildParams adds the city as the query, and ParseResult reads
 * the reply's "d" object into aqi and its source. Both getters return whatever the last
 * ParseResult left.
 */
package com.galneto.benelife.webInterface;

import android.content.Context;

import com.galneto.benelife.entities.BaiDuWeather;
import com.galneto.benelife.tools.AppConfig;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AQIairQualityService extends InterfaceBase {
	private static final String TAG = "AQIairQualityService";
	String aqi;

	public AQIairQualityService(Context context, String cityName, OnServiceListener onServiceListener) {
		super(context);
		this.serviceTag = TAG;
		this.cityName = cityName;
		this.onServiceListener = onServiceListener;
		isExternalInterface = true;
		hostUrl_ = "http://" + AppConfig.serverHost() + ":8080/kqjhq/user/getCityAqi.do?";
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		StringBuilder reqBuilder = new StringBuilder();
		reqBuilder.append("city=").append(cityName);
		rawReq_ = reqBuilder.toString();
	}
	
	public String getAqiAirQuality(){
		return aqi;
	}

	public String getAqiComeFrom() {
		return aqiComeFrom;
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		try {
			// The JSON is reparsed from the rawRsp_ field. The integer "aqi" becomes text, e.g. 85
			// gives "85". A missing "d" key or a non-integer aqi throws JSONException, which is
			// only printed and leaves the earlier values in place: aqi null and the source empty
			// before any success.
			JSONObject rjson = new JSONObject(rawRsp_);
			if (rjson != null) {
				JSONObject resultsDic = rjson.getJSONObject("d");
				if (resultsDic != null) {
					// 提取aqi
					aqi = resultsDic.getInt("aqi") + "";
					aqiComeFrom = resultsDic.getString("source") + "";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private String cityName = "";
	private BaiDuWeather baiDuWeather;
	private String aqiComeFrom = "";

}
