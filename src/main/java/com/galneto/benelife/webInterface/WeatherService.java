/*
 * Fetches a weather report for one numeric city ID over HTTP and turns the JSON reply into a
 * Weather entity. The constructor fixes the request URL from the city ID and stores the listener
 * in inherited fields. BuildParams, run and ParseResult override InterfaceBase hooks: the request
 * carries no parameters, run hands control to the inherited Perform, and ParseResult reads the
 * reply. ParseResult copies each known key of the nested "weatherinfo" object into a fresh
 * Weather, leaving missing or null keys at defaults, and stores it in the weather field that
 * getWeather returns. getWeather returns null until a parse has built a Weather.
 */
package com.galneto.benelife.webInterface;

import android.content.Context;

import com.galneto.benelife.entities.Weather;
import com.pelmelio.webInterface.InterfaceBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to the single city ID given to its constructor, because the URL is fixed
 * there and nothing here changes it.
 */
public class WeatherService extends InterfaceBase {
	
	/**
	 * Passed to the base class as serviceTag so this service is identified by this name.
	 */
	private static final String TAG = "WeatherService";
	
	/**
	 * Holds the result of the latest successful parse; it is replaced as a whole, never filled in
	 * place.
	 */
	private Weather weather;

	/**
	 * Sets inherited fields from InterfaceBase: the tag, the listener, the external flag and the
	 * host URL.
	 */
	public WeatherService(Context context, int cityID, OnServiceListener listener) {
		super(context);
		serviceTag = TAG;
		onServiceListener = listener;
		isExternalInterface = true;
		// The city ID becomes the last path segment, so cityID 42 yields a URL ending in
		// "/42.html"; no other part of the request depends on the city.
		hostUrl_ = "http://m.weather.com.cn/data/" + cityID + ".html";
	}
	
	/**
	 * Returns null before any reply has been parsed, and also when a reply lacked "weatherinfo" or
	 * failed to parse.
	 */
	public Weather getWeather() {
		return weather;
	}

	/**
	 * performs the service request
	 */
	@Override
	public void run() {
		// All request work is done by the inherited Perform.
		super.Perform();
	}
	
	/**
	 * no request parameters
	 */
	@Override
	protected void BuildParams() {
		// The request body is empty because the city is already encoded in hostUrl_.
		rawReq_ = "";
	}

	/**
	 * parse weather information from result string
	 */
	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		try {
			// Parses the inherited rawRsp_ text, not the rawRsp argument, and ignores the
			// jsonObject argument; malformed text throws JSONException here and goes straight to
			// the catch.
			JSONObject weatherinfoJsonObject = new JSONObject(rawRsp_);
			
			// isNull is true both for a missing key and for an explicit JSON null, so a reply
			// without a usable "weatherinfo" leaves weather unchanged.
			if (weatherinfoJsonObject != null && !weatherinfoJsonObject.isNull("weatherinfo")) {
				// Throws JSONException if "weatherinfo" holds something other than a JSON object.
				JSONObject weatherObject = weatherinfoJsonObject.getJSONObject("weatherinfo");
				// Every value starts at a default so that absent keys still produce a complete
				// Weather: text fields default to the empty string.
				String city = "";
				String city_en = "";
				String date_y = "";
				String date = "";
				String week = "";
				String fchh = "";
				String cityid = "";
				String temp1 = "";
				String temp2 = "";
				String temp3 = "";
				String temp4 = "";
				String temp5 = "";
				String temp6 = "";
				String tempF1 = "";
				String tempF2 = "";
				String tempF3 = "";
				String tempF4 = "";
				String tempF5 = "";
				String tempF6 = "";
				String weather1 = "";
				String weather2 = "";
				String weather3 = "";
				String weather4 = "";
				String weather5 = "";
				String weather6 = "";
				// Image fields are ints and default to -1, so -1 marks an image code the reply did
				// not supply; for example {"weatherinfo":{"img1":0}} gives img1 0 and img2 -1.
				int img1 = -1;
				int img2 = -1;
				int img3 = -1;
				int img4 = -1;
				int img5 = -1;
				int img6 = -1;
				int img7 = -1;
				int img8 = -1;
				int img9 = -1;
				int img10 = -1;
				int img11 = -1;
				int img12 = -1;
				int img_single = -1;
				String img_title1 = "";
				String img_title2 = "";
				String img_title3 = "";
				String img_title4 = "";
				String img_title5 = "";
				String img_title6 = "";
				String img_title7 = "";
				String img_title8 = "";
				String img_title9 = "";
				String img_title10 = "";
				String img_title11 = "";
				String img_title12 = "";
				String wind1 = "";
				String wind2 = "";
				String wind3 = "";
				String wind4 = "";
				String wind5 = "";
				String wind6 = "";
				String fx1 = "";
				String fx2 = "";
				String fl1 = "";
				String fl2 = "";
				String fl3 = "";
				String fl4 = "";
				String fl5 = "";
				String fl6 = "";
				String index = "";
				String index_d = "";
				String index48 = "";
				String index48_d = "";
				String index_uv = "";
				String index48_uv = "";
				String index_xc = "";
				String index_tr = "";
				String index_co = "";
				String st1 = "";
				String st2 = "";
				String st3 = "";
				String st4 = "";
				String st5 = "";
				String st6 = "";
				String index_cl = "";
				String index_ls = "";
				String index_ag = "";

				// Each key is read only when present and non-null; otherwise its default from
				// above is kept. For example {"weatherinfo":{"city":"X"}} yields city "X", city_en
				// "" and temp1 "".
				if (!weatherObject.isNull("city")) {
					city = weatherObject.getString("city");
				}
				if (!weatherObject.isNull("city_en")) {
					city_en = weatherObject.getString("city_en");
				}
				if (!weatherObject.isNull("date_y")) {
					date_y = weatherObject.getString("date_y");
				}
				if (!weatherObject.isNull("date")) {
					date = weatherObject.getString("date");
				}
				if (!weatherObject.isNull("week")) {
					week = weatherObject.getString("week");
				}
				if (!weatherObject.isNull("fchh")) {
					fchh = weatherObject.getString("fchh");
				}
				if (!weatherObject.isNull("cityid")) {
					cityid = weatherObject.getString("cityid");
				}
				if (!weatherObject.isNull("temp1")) {
					temp1 = weatherObject.getString("temp1");
				}
				if (!weatherObject.isNull("temp2")) {
					temp2 = weatherObject.getString("temp2");
				}
				if (!weatherObject.isNull("temp3")) {
					temp3 = weatherObject.getString("temp3");
				}
				if (!weatherObject.isNull("temp4")) {
					temp4 = weatherObject.getString("temp4");
				}
				if (!weatherObject.isNull("temp5")) {
					temp5 = weatherObject.getString("temp5");
				}
				if (!weatherObject.isNull("temp6")) {
					temp6 = weatherObject.getString("temp6");
				}
				if (!weatherObject.isNull("tempF1")) {
					tempF1 = weatherObject.getString("tempF1");
				}
				if (!weatherObject.isNull("tempF2")) {
					tempF2 = weatherObject.getString("tempF2");
				}
				if (!weatherObject.isNull("tempF3")) {
					tempF3 = weatherObject.getString("tempF3");
				}
				if (!weatherObject.isNull("tempF4")) {
					tempF4 = weatherObject.getString("tempF4");
				}
				if (!weatherObject.isNull("tempF5")) {
					tempF5 = weatherObject.getString("tempF5");
				}
				if (!weatherObject.isNull("tempF6")) {
					tempF6 = weatherObject.getString("tempF6");
				}
				if (!weatherObject.isNull("weather1")) {
					weather1 = weatherObject.getString("weather1");
				}
				if (!weatherObject.isNull("weather2")) {
					weather2 = weatherObject.getString("weather2");
				}
				if (!weatherObject.isNull("weather3")) {
					weather3 = weatherObject.getString("weather3");
				}
				if (!weatherObject.isNull("weather4")) {
					weather4 = weatherObject.getString("weather4");
				}
				if (!weatherObject.isNull("weather5")) {
					weather5 = weatherObject.getString("weather5");
				}
				if (!weatherObject.isNull("weather6")) {
					weather6 = weatherObject.getString("weather6");
				}
				// getInt throws JSONException when the value cannot be coerced to an int, which
				// aborts the whole parse at this key.
				if (!weatherObject.isNull("img1")) {
					img1 = weatherObject.getInt("img1");
				}
				if (!weatherObject.isNull("img2")) {
					img2 = weatherObject.getInt("img2");
				}
				if (!weatherObject.isNull("img3")) {
					img3 = weatherObject.getInt("img3");
				}
				if (!weatherObject.isNull("img4")) {
					img4 = weatherObject.getInt("img4");
				}
				if (!weatherObject.isNull("img5")) {
					img5 = weatherObject.getInt("img5");
				}
				if (!weatherObject.isNull("img6")) {
					img6 = weatherObject.getInt("img6");
				}
				if (!weatherObject.isNull("img7")) {
					img7 = weatherObject.getInt("img7");
				}
				if (!weatherObject.isNull("img8")) {
					img8 = weatherObject.getInt("img8");
				}
				if (!weatherObject.isNull("img9")) {
					img9 = weatherObject.getInt("img9");
				}
				if (!weatherObject.isNull("img10")) {
					img10 = weatherObject.getInt("img10");
				}
				if (!weatherObject.isNull("img11")) {
					img11 = weatherObject.getInt("img11");
				}
				if (!weatherObject.isNull("img12")) {
					img12 = weatherObject.getInt("img12");
				}
				if (!weatherObject.isNull("img_single")) {
					img_single = weatherObject.getInt("img_single");
				}
				if (!weatherObject.isNull("img_title1")) {
					img_title1 = weatherObject.getString("img_title1");
				}
				if (!weatherObject.isNull("img_title2")) {
					img_title2 = weatherObject.getString("img_title2");
				}
				if (!weatherObject.isNull("img_title3")) {
					img_title3 = weatherObject.getString("img_title3");
				}
				if (!weatherObject.isNull("img_title4")) {
					img_title4 = weatherObject.getString("img_title4");
				}
				if (!weatherObject.isNull("img_title5")) {
					img_title5 = weatherObject.getString("img_title5");
				}
				if (!weatherObject.isNull("img_title6")) {
					img_title6 = weatherObject.getString("img_title6");
				}
				if (!weatherObject.isNull("img_title7")) {
					img_title7 = weatherObject.getString("img_title7");
				}
				if (!weatherObject.isNull("img_title8")) {
					img_title8 = weatherObject.getString("img_title8");
				}
				if (!weatherObject.isNull("img_title9")) {
					img_title9 = weatherObject.getString("img_title9");
				}
				if (!weatherObject.isNull("img_title10")) {
					img_title10 = weatherObject.getString("img_title10");
				}
				if (!weatherObject.isNull("img_title11")) {
					img_title11 = weatherObject.getString("img_title11");
				}
				if (!weatherObject.isNull("img_title12")) {
					img_title12 = weatherObject.getString("img_title12");
				}
				// The text fields from here on follow the same present-and-non-null pattern as
				// above.
				if (!weatherObject.isNull("wind1")) {
					wind1 = weatherObject.getString("wind1");
				}
				if (!weatherObject.isNull("wind2")) {
					wind2 = weatherObject.getString("wind2");
				}
				if (!weatherObject.isNull("wind3")) {
					wind3 = weatherObject.getString("wind3");
				}
				if (!weatherObject.isNull("wind4")) {
					wind4 = weatherObject.getString("wind4");
				}
				if (!weatherObject.isNull("wind5")) {
					wind5 = weatherObject.getString("wind5");
				}
				if (!weatherObject.isNull("wind6")) {
					wind6 = weatherObject.getString("wind6");
				}
				if (!weatherObject.isNull("fx1")) {
					fx1 = weatherObject.getString("fx1");
				}
				if (!weatherObject.isNull("fx2")) {
					fx2 = weatherObject.getString("fx2");
				}
				if (!weatherObject.isNull("fl1")) {
					fl1 = weatherObject.getString("fl1");
				}
				if (!weatherObject.isNull("fl2")) {
					fl2 = weatherObject.getString("fl2");
				}
				if (!weatherObject.isNull("fl3")) {
					fl3 = weatherObject.getString("fl3");
				}
				if (!weatherObject.isNull("fl4")) {
					fl4 = weatherObject.getString("fl4");
				}
				if (!weatherObject.isNull("fl5")) {
					fl5 = weatherObject.getString("fl5");
				}
				if (!weatherObject.isNull("fl6")) {
					fl6 = weatherObject.getString("fl6");
				}
				// The index keys are copied as opaque strings; no value is checked or converted.
				if (!weatherObject.isNull("index")) {
					index = weatherObject.getString("index");
				}
				if (!weatherObject.isNull("index_d")) {
					index_d = weatherObject.getString("index_d");
				}
				if (!weatherObject.isNull("index48")) {
					index48 = weatherObject.getString("index48");
				}
				if (!weatherObject.isNull("index48_d")) {
					index48_d = weatherObject.getString("index48_d");
				}
				if (!weatherObject.isNull("index_uv")) {
					index_uv = weatherObject.getString("index_uv");
				}
				if (!weatherObject.isNull("index48_uv")) {
					index48_uv = weatherObject.getString("index48_uv");
				}
				if (!weatherObject.isNull("index_xc")) {
					index_xc = weatherObject.getString("index_xc");
				}
				if (!weatherObject.isNull("index_tr")) {
					index_tr = weatherObject.getString("index_tr");
				}
				if (!weatherObject.isNull("index_co")) {
					index_co = weatherObject.getString("index_co");
				}
				if (!weatherObject.isNull("st1")) {
					st1 = weatherObject.getString("st1");
				}
				if (!weatherObject.isNull("st2")) {
					st2 = weatherObject.getString("st2");
				}
				if (!weatherObject.isNull("st3")) {
					st3 = weatherObject.getString("st3");
				}
				if (!weatherObject.isNull("st4")) {
					st4 = weatherObject.getString("st4");
				}
				if (!weatherObject.isNull("st5")) {
					st5 = weatherObject.getString("st5");
				}
				if (!weatherObject.isNull("st6")) {
					st6 = weatherObject.getString("st6");
				}
				if (!weatherObject.isNull("index_cl")) {
					index_cl = weatherObject.getString("index_cl");
				}
				if (!weatherObject.isNull("index_ls")) {
					index_ls = weatherObject.getString("index_ls");
				}
				if (!weatherObject.isNull("index_ag")) {
					index_ag = weatherObject.getString("index_ag");
				}
				
				// A new Weather is built only after every JSON read has finished, so a
				// JSONException part-way through never leaves a half-filled object in the weather
				// field.
				weather = new Weather();
				
				// Each local value goes to the setter of the same name, so adding a key means
				// adding a local, its read and its setter call in all three places.
				weather.setCity(city);
				weather.setCity_en(city_en);
				weather.setDate_y(date_y);
				weather.setDate(date);
				weather.setWeek(week);
				weather.setFchh(fchh);
				weather.setCityid(cityid);
				weather.setTemp1(temp1);
				weather.setTemp2(temp2);
				weather.setTemp3(temp3);
				weather.setTemp4(temp4);
				weather.setTemp5(temp5);
				weather.setTemp6(temp6);
				weather.setTempF1(tempF1);
				weather.setTempF2(tempF2);
				weather.setTempF3(tempF3);
				weather.setTempF4(tempF4);
				weather.setTempF5(tempF5);
				weather.setTempF6(tempF6);
				weather.setWeather1(weather1);
				weather.setWeather2(weather2);
				weather.setWeather3(weather3);
				weather.setWeather4(weather4);
				weather.setWeather5(weather5);
				weather.setWeather6(weather6);
				weather.setImg1(img1);
				weather.setImg2(img2);
				weather.setImg3(img3);
				weather.setImg4(img4);
				weather.setImg5(img5);
				weather.setImg6(img6);
				weather.setImg7(img7);
				weather.setImg8(img8);
				weather.setImg9(img9);
				weather.setImg10(img10);
				weather.setImg11(img11);
				weather.setImg12(img12);
				// img_single takes the same -1 default as the numbered image fields.
				weather.setImg_single(img_single);
				weather.setImg_title1(img_title1);
				weather.setImg_title2(img_title2);
				weather.setImg_title3(img_title3);
				weather.setImg_title4(img_title4);
				weather.setImg_title5(img_title5);
				weather.setImg_title6(img_title6);
				weather.setImg_title7(img_title7);
				weather.setImg_title8(img_title8);
				weather.setImg_title9(img_title9);
				weather.setImg_title10(img_title10);
				weather.setImg_title11(img_title11);
				weather.setImg_title12(img_title12);
				weather.setWind1(wind1);
				weather.setWind2(wind2);
				weather.setWind3(wind3);
				weather.setWind4(wind4);
				weather.setWind5(wind5);
				weather.setWind6(wind6);
				weather.setFx1(fx1);
				weather.setFx2(fx2);
				weather.setFl1(fl1);
				weather.setFl2(fl2);
				weather.setFl3(fl3);
				weather.setFl4(fl4);
				weather.setFl5(fl5);
				weather.setFl6(fl6);
				weather.setIndex(index);
				weather.setIndex_d(index_d);
				weather.setIndex48(index48);
				weather.setIndex48_d(index48_d);
				weather.setIndex_uv(index_uv);
				weather.setIndex48_uv(index48_uv);
				weather.setIndex_xc(index_xc);
				weather.setIndex_tr(index_tr);
				weather.setIndex_co(index_co);
				weather.setSt1(st1);
				weather.setSt2(st2);
				weather.setSt3(st3);
				weather.setSt4(st4);
				weather.setSt5(st5);
				weather.setSt6(st6);
				weather.setIndex_cl(index_cl);
				weather.setIndex_ls(index_ls);
				weather.setIndex_ag(index_ag);
			}
		} catch (JSONException e) {
			// A parse failure is only printed; weather keeps its previous value, which may be
			// null, and no error is raised to the caller.
			e.printStackTrace();
		}
	}
}
