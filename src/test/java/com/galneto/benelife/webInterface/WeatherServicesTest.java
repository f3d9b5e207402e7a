/*
 * Serves fixed JSON answers from a JDK HttpServer on a free loopback port and points each weather
 * client at its path by setting hostUrl_ in an anonymous subclass. Each test runs the client
 * synchronously and drains the main looper so that the listener's onSuccess can set the shared
 * flag. It then checks the fields parsed into the entity. The server is created before each test
 * and stopped after it, so each test gets its own port.
 */
package com.galneto.benelife.webInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galneto.benelife.entities.BaiDuWeather;
import com.galneto.benelife.entities.Weather;
import com.galneto.benelife.entities.WeatherRealTime;
import com.pelmelio.webInterface.InterfaceBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Each weather client fetches a sample answer of its service, served here on this machine, and
 * turns it into its entity.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherServicesTest {

	private HttpServer http;
	/**
	 * A one-element array lets the anonymous listener set the flag; onError is empty, so a failed
	 * fetch shows up only when fetch asserts that the flag is still false.
	 */
	private final boolean[] succeeded = new boolean[1];
	private final InterfaceBase.OnServiceListener listener = new InterfaceBase.OnServiceListener() {
		public void onSuccess(InterfaceBase service, String description) {
			succeeded[0] = true;
		}

		public void onError(int code, String error) {
		}
	};

	@Before
	public void serveSamples() throws Exception {
		// Port 0 takes a free port, which url reads back; a backlog of 0 leaves the system
		// default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/data/101010100.html", "{\"weatherinfo\":{\"city\":\"北京\",\"city_en\":\"beijing\",\"date_y\":\"2026年12月15日\","
				+ "\"week\":\"星期二\",\"cityid\":\"101010100\",\"temp1\":\"3℃~-6℃\",\"weather1\":\"晴\",\"img1\":\"0\","
				+ "\"img2\":\"99\",\"wind1\":\"北风3-4级\",\"index_uv\":\"弱\"}}");
		serve("/telematics/v3/weather", "{\"error\":0,\"status\":\"success\",\"results\":[{\"currentCity\":\"北京\","
				+ "\"pm25\":\"75\",\"weather_data\":[{\"date\":\"周二 12月15日 (实时：2℃)\",\"weather\":\"晴\","
				+ "\"wind\":\"北风3-4级\",\"temperature\":\"3 ~ -6℃\",\"dayPictureUrl\":\"http://img/day/qing.png\"}]}]}");
		serve("/data/sk/101010100.html", "{\"weatherinfo\":{\"city\":\"北京\",\"cityid\":\"101010100\",\"temp\":\"2\","
				+ "\"WD\":\"北风\",\"WS\":\"3级\",\"SD\":\"28%\",\"time\":\"10:25\"}}");
		http.start();
	}

	private void serve(String path, String body) {
		// Every request to the path gets status 200 and the body; the content length is the UTF-8
		// byte count, not the character count, because the samples hold Chinese text.
		http.createContext(path, exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	@After
	public void stop() {
		http.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	private void fetch(InterfaceBase service) {
		// run is called on the test thread; the idle then flushes whatever the service posted to
		// the main looper before the flag is checked.
		service.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(succeeded[0]);
	}

	@Test
	public void forecastBecomesWeather() {
		WeatherService service = new WeatherService(RuntimeEnvironment.getApplication(), 101010100, listener) {
			{
				// The instance initializer runs after the superclass constructor, so its URL
				// replaces whatever the constructor left in hostUrl_.
				hostUrl_ = url("/data/101010100.html");
			}
		};
		fetch(service);
		Weather weather = service.getWeather();
		assertEquals("北京", weather.getCity());
		assertEquals("星期二", weather.getWeek());
		assertEquals("3℃~-6℃", weather.getTemp1());
		assertEquals("晴", weather.getWeather1());
		// img3 and temp2 are absent from the sample, so these asserts pin their defaults: -1 for
		// the image and an empty string for the text.
		assertEquals(0, weather.getImg1());
		assertEquals(99, weather.getImg2());
		assertEquals(-1, weather.getImg3());
		assertEquals("", weather.getTemp2());
		assertEquals("弱", weather.getIndex_uv());
	}

	@Test
	public void baiduAnswerBecomesBaiDuWeather() {
		BaiDuWeatherService service = new BaiDuWeatherService(RuntimeEnvironment.getApplication(), "北京", listener) {
			{
				// The server matches on the path alone, so the query string in this URL is carried
				// in the request but does not change which sample is served.
				hostUrl_ = url("/telematics/v3/weather?location=beijing&output=json");
			}
		};
		fetch(service);
		BaiDuWeather weather = service.getWeather();
		assertEquals("晴", weather.getWeather());
		assertEquals("3 ~ -6℃", weather.getTemperature());
		assertEquals("北风3-4级", weather.getWind());
		assertEquals("http://img/day/qing.png", weather.getDayPictureUrl());
		assertEquals("周二 12月15日 (实时：2℃)", weather.getDate());
		assertEquals("75", weather.getPm25());
	}

	@Test
	public void realTimeAnswerBecomesWeatherRealTime() {
		WeatherRealTimeService service = new WeatherRealTimeService(RuntimeEnvironment.getApplication(), 101010100, listener) {
			{
				hostUrl_ = url("/data/sk/101010100.html");
			}
		};
		fetch(service);
		WeatherRealTime weather = service.getWeatherRealTime();
		assertEquals("北京", weather.getCity());
		assertEquals("101010100", weather.getCityId());
		assertEquals("2", weather.getTemp());
		assertEquals("28%", weather.getSD());
	}
}
