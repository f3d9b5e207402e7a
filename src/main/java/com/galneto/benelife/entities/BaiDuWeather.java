/*
 * Holds one day of a weather forecast as display strings: date, conditions, temperature range,
 * wind and two icon URLs. objectWithJson builds an instance from one forecast JSON entry shaped
 * like the sample in the class comment, and the rest are accessors. pm25 has no JSON key in the
 * parser and is filled only through setPm25.
 */
package com.galneto.benelife.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *百度4天的天气实体类
 * 
 */
public class BaiDuWeather {

	
	//	"date": "周日",
	//	"weather": "小雨",
	//	"temperature": "21 ~ 16℃",
	//	"wind": "东南风3-4级",
	//	"dayPictureUrl": "http://api.map.baidu.com/images/weather/day/xiaoyu.png",
	//	"nightPictureUrl": "http://api.map.baidu.com/images/weather/night/xiaoyu.png"
	
	/**
	 * 日期
	 */
	private String date;
	
	/**
	 * 天气:晴    雨、雪、雾霾
	 */
	private String weather;
	
	/**
	 * 温度：18℃
	 */
	private String temperature;
	
	/**
	 * 风：东南风
	 */
	private String wind;
	
	/**
	 * 白天的图片
	 */
	private String dayPictureUrl;
	
	
	/**
	 * 晚上的图片
	 */
	private String nightPictureUrl;
	
	
	/**
	 * pm25 PM2.5
	 */
	private String pm25;

	/**
	 * Reads the keys date, dayPictureUrl, nightPictureUrl, temperature, weather and wind, then
	 * sets them on a new object. It returns null when jsonObject is null.
	 */
	public static BaiDuWeather objectWithJson(JSONObject jsonObject) throws JSONException{

		BaiDuWeather baiDuWeather=null;
	    
		if(jsonObject!=null){
			// An absent or JSON-null key becomes "", so a parsed object returns "" rather than
			// null from these six getters; for example an entry without "wind" gives getWind() "".
			String date = !jsonObject.isNull("date")?jsonObject.getString("date"):"";
			String dayPictureUrl = !jsonObject.isNull("dayPictureUrl")?jsonObject.getString("dayPictureUrl"):"";
			String nightPictureUrl = !jsonObject.isNull("nightPictureUrl")?jsonObject.getString("nightPictureUrl"):"";
			String temperature =  !jsonObject.isNull("temperature")?jsonObject.getString("temperature"):"";
			String weather = !jsonObject.isNull("weather")?jsonObject.getString("weather"):"";
			String wind = !jsonObject.isNull("wind")?jsonObject.getString("wind"):"";
			
			
			// pm25 is not read here, so on a parsed object getPm25() returns null until setPm25 is
			// called.
			baiDuWeather = new BaiDuWeather();
			baiDuWeather.setDate(date);
			baiDuWeather.setDayPictureUrl(dayPictureUrl);
			baiDuWeather.setNightPictureUrl(nightPictureUrl);
			baiDuWeather.setTemperature(temperature);
			baiDuWeather.setWeather(weather);
			baiDuWeather.setWind(wind);
		
		}
		return baiDuWeather;
	}

	@Override
	public String toString() {
		// pm25 is not part of this string, so two objects that differ only in pm25 print the same.
		return "BaiDuWeather [date=" + date + ", weather=" + weather
				+ ", temperature=" + temperature + ", wind=" + wind
				+ ", dayPictureUrl=" + dayPictureUrl + ", nightPictureUrl="
				+ nightPictureUrl + "]";
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getDayPictureUrl() {
		return dayPictureUrl;
	}

	public void setDayPictureUrl(String dayPictureUrl) {
		this.dayPictureUrl = dayPictureUrl;
	}

	public String getNightPictureUrl() {
		return nightPictureUrl;
	}

	public void setNightPictureUrl(String nightPictureUrl) {
		this.nightPictureUrl = nightPictureUrl;
	}


	/**
	 * Filled only by setPm25; objectWithJson never touches it.
	 */
	public String getPm25() {
		return pm25;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}
	
}
