/*
 * Holds current weather for one city as strings: city name, city ID, temperature and humidity
 * (SD). objectWithJson fills a new instance from a JSON object, and the other methods are
 * accessors and toString.
 */
package com.galneto.benelife.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherRealTime {


	
	/**
	 * 湿度
	 */
	private String SD;
	
	public String getSD() {
		return SD;
	}

	public void setSD(String sD) {
		SD = sD;
	}

	/**
	 * 城市
	 */
	private String city;
	/**
	 * 城市ID
	 */
	private String cityId;
	
	/**
	 * 温度：32摄氏度
	 */
	private String temp;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	@Override
	public String toString() {
		return "WeatherRealTime [city=" + city + ", cityId=" + cityId
				+ ", temp=" + temp + ", SD=" + SD + "]";
	}

	/**
	 * Reads "city", "cityid", "temp" and "SD" into a new object. It returns null when jsonObject
	 * is null.
	 */
	public static WeatherRealTime objectWithJson(JSONObject jsonObject) throws JSONException{

		WeatherRealTime obj=null;
	    
		if(jsonObject!=null){
			// An absent or JSON-null key becomes "", so these getters return "" rather than null
			// on a parsed object.
			String city = !jsonObject.isNull("city")?jsonObject.getString("city"):"";
			// The key is the lower-case "cityid", so an object that spells it "cityId" yields an
			// empty cityId.
			String cityId = !jsonObject.isNull("cityid")?jsonObject.getString("cityid"):"";
			String temp =  !jsonObject.isNull("temp")?jsonObject.getString("temp"):"";
			// "SD" is matched case-sensitively, so a lower-case "sd" key gives "".
			String  SD = !jsonObject.isNull("SD")?jsonObject.getString("SD"):"";
			
			obj = new WeatherRealTime();
			obj.setCity(city);
			obj.setCityId(cityId);
			obj.setTemp(temp);
			obj.setSD(SD);
		}
		return obj;
	}
	
	
	
}
