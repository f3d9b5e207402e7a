/*
 * Static helpers for the weather feature: parse the weather_citys string array into City objects,
 * match a located city name against that list, convert between weekday words and the numbers 1 to
 * 7, and build a City from the Baidu address cached in MainApplication. No method keeps state
 * between calls, so existCityName rereads the resource array every time it runs.
 */
package com.galneto.benelife.tools;

import android.content.Context;

import com.baidu.mapapi.MKAddrInfo;
import com.galneto.benelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.benelife.entities.City;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeatherUtil {
	/**
	 * Each array entry must be an integer id and a name joined by "_", e.g. "12_Foo" gives id 12
	 * and name "Foo". Text after a second underscore is dropped, a non-numeric id throws
	 * NumberFormatException, and an entry with no underscore throws
	 * ArrayIndexOutOfBoundsException. The list keeps the resource order.
	 */
	public static List<City> getWeatherCities(Context context) {
		List<City> citys = new ArrayList<City>();
		String[] str = context.getResources().getStringArray(R.array.weather_citys);
		String[] temp;
		City city;
		for(int i=0;i<str.length;i++){
			city = new City();
			temp = str[i].split("_");
			city.setId(Integer.parseInt(temp[0]));
			city.setName(temp[1]);
			citys.add(city);
		}
		return citys;
	}

	/**
	 * 判断传递进来的cityName是否我天气预报提供的城市名称
	 * @return 匹配到的城市id，没有匹配时为0
	 */
	public static int existCityName(Context context,String cityName){
		int result=0;
		if(null!=cityName && !"".equals(cityName)){
			List<City> citys = getWeatherCities(context);
			Iterator<City> iterator = citys.iterator();
			while(iterator.hasNext()){
				City city = iterator.next();
				// This is a substring test, so a located name with extra characters still matches
				// a shorter list name; the first list entry contained in cityName wins.
				if(cityName.contains(city.getName())){
					result = city.getId();
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * 周1~周日：1~7
	 */
	public static int getWeekFlag(String weekName){
		int result = 0;
		if(null!=weekName && !"".equals(weekName)){
			// The input is trimmed before the exact comparison; any other text, null or "" leaves
			// 0.
			if("星期一".equals(weekName.trim())){
				result = 1;
			}else if("星期二".equals(weekName.trim())){
				result = 2;
			}else if("星期三".equals(weekName.trim())){
				result = 3;
			}else if("星期四".equals(weekName.trim())){
				result = 4;
			}else if("星期五".equals(weekName.trim())){
				result = 5;
			}else if("星期六".equals(weekName.trim())){
				result = 6;
			}else if("星期日".equals(weekName.trim())){
				result = 7;
			}
		}
		return result;
	}
	
	/**
	 * 将周几对应的int数据类型转换为文字
	 */
	public static String getWeekText(int weekFlag){
		String result = null;
		if(weekFlag!=0){
			// The modulo lets values past 7 wrap, e.g. 7 and 14 give Sunday and 8 gives Monday; 0
			// and negative values return null.
			switch (weekFlag%7) {
			case 1:result = "星期一";break;
			case 2:result = "星期二";break;
			case 3:result = "星期三";break;
			case 4:result = "星期四";break;
			case 5:result = "星期五";break;
			case 6:result = "星期六";break;
			case 0:result = "星期日";break;
			default:
				break;
			}
		}
		return result;
	}
	
	
	/**
	 * 获取天气所属城市
	 */
	public static City getWeatherCity(Context context){
		City city = null;
		// The application object must be MainApplication or the cast throws. The method returns
		// null until an address has been cached, and the City it returns carries only a name, with
		// no id.
		MKAddrInfo mkAddrInfo = ((MainApplication)context.getApplicationContext()).cacheData.mkAddrInfo;
		if(null!=mkAddrInfo){
			city = new City();
			city.setName(mkAddrInfo.addressComponents.city);
		}
		return city;
	}
	
}
