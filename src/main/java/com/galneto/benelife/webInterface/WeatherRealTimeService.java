/*
 * Downloads current conditions for a numeric city code from weather.com.cn. The URL itself names
 * the city, so BuildParams sends no parameters. ParseResult parses the raw response text and hands
 * its weatherinfo object to WeatherRealTime.objectWithJson, and getWeatherRealTime returns the
 * result.
 */
package com.galneto.benelife.webInterface;

import android.content.Context;

import com.galneto.benelife.entities.WeatherRealTime;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherRealTimeService extends InterfaceBase {

	private static final String TAG = "WeatherRealTimeService";

	public WeatherRealTimeService(Context context, int weatherCityCode, OnServiceListener onServiceListener) {
		super(context);
		this.serviceTag=TAG;
		this.onServiceListener = onServiceListener;
		isExternalInterface = true;

		hostUrl_ = "http://www.weather.com.cn/data/sk/"+weatherCityCode+".html";
	}

	public WeatherRealTime getWeatherRealTime() {
		return weatherRealTime;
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
			// A body that is not JSON, or one with no weatherinfo key, leaves weatherRealTime as
			// it was, which is null before any successful parse.
			JSONObject weatherinfoJsonObject = new JSONObject(rawRsp_);
			if (weatherinfoJsonObject != null && !weatherinfoJsonObject.isNull("weatherinfo")) {
				JSONObject weatherInfo = weatherinfoJsonObject.getJSONObject("weatherinfo");
				weatherRealTime = WeatherRealTime.objectWithJson(weatherInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private WeatherRealTime weatherRealTime;

}
