/*
 * Requests weather for a named city from the Baidu telematics weather API. It turns the first
 * result's first weather_data entry into a BaiDuWeather and adds that result's pm25 value. The
 * whole request lives in hostUrl_, so BuildParams leaves rawReq_ empty. getWeather returns null
 * until a response with a non-empty results array has been parsed.
 */
package com.galneto.benelife.webInterface;

import android.content.Context;

import com.galneto.benelife.entities.BaiDuWeather;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiDuWeatherService extends InterfaceBase {
	private static final String TAG = "BaiDuWeatherService";

	public BaiDuWeatherService(Context context, String cityName, OnServiceListener onServiceListener) {
		super(context);
		this.serviceTag = TAG;
		this.onServiceListener = onServiceListener;
		isExternalInterface = true;
		hostUrl_ = "http://api.map.baidu.com/telematics/v3/weather?location=" + cityName
				+ "&output=json&ak=YOUR_BAIDU_API_KEY";
	}

	public BaiDuWeather getWeather() {
		return baiDuWeather;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		try {
			JSONObject json = new JSONObject(rawRsp_);
			// A reply without "results" throws here and is caught below, leaving baiDuWeather
			// unchanged.
			JSONArray resultsNSArray = json.getJSONArray("results");
			if (resultsNSArray != null && resultsNSArray.length() != 0) {
				JSONObject dictionary = resultsNSArray.getJSONObject(0)
						.getJSONArray("weather_data")
						.getJSONObject(0);
				baiDuWeather = BaiDuWeather.objectWithJson(dictionary);
				// 提取pm25值
				String pm25 = "50";
				if (!resultsNSArray.getJSONObject(0).isNull("pm25")) {
					pm25 = resultsNSArray.getJSONObject(0).getString("pm25");
				}
				baiDuWeather.setPm25(pm25);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private BaiDuWeather baiDuWeather;

}
