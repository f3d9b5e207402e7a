/*
 * Stand-in for the vendor's server, which can't be had here, and for the purifiers it commands.
 * One program: the HTTP interface (port 8080, paths under /kqjhq/), the TCP relay (port 8000)
 * that carries commands and status between the app and the purifiers, and the purifiers
 * themselves (they take one-key credentials on UDP 7001 and announce themselves on UDP 2525).
 * Everything is kept in memory and every answer is made from that state. Tests start it in
 * their own process; main() starts it alone, with one purifier bound to a demo phone.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VendorServer {

	public static final int HTTP_PORT = 8080;
	public static final int RELAY_PORT = 8000;
	public static final int PROVISION_PORT = 7001;
	public static final int ANNOUNCE_PORT = 2525;
	public static final String DEMO_PHONE = "860000000000001";

	/** One purifier and the state its commands change. */
	public static class Purifier {
		public final String id;
		public int power = 1;
		/** 1 manual, 2 smart, 3 sleep. */
		public int model = 1;
		public int wind = 1;
		public boolean lock;
		public boolean screenOff;
		/** HHMM until it turns off, "0000" for none. */
		public String timer = "0000";
		public int airQuality = 2;
		public int pre = 80;
		public int cto = 60;
		public int hepa = 90;
		public String location = "";
		public String wifiVer = "0101";
		public String icVer = "0102";
		public String lastWifiVer = "0101";
		public String lastIcVer = "0102";
		public int upType;
		/** The upgrade command last taken: 301, 302 or 303. */
		public String upgrade;
		public String ssid;
		public String password;
		/** The state it last reported: 000 offline, 111 online, 222 upgrading, 333 failed, 444 upgraded. */
		public volatile String state;
		/** Set by a test: the next upgrade fails and the old versions stay. */
		public volatile boolean upgradeFails;

		Purifier(String id) {
			this.id = id;
		}

		/** On the network in any state but 000, upgrading included. */
		public boolean online() {
			return !"000".equals(state);
		}

		char babyLock() {
			return lock && screenOff ? 's' : lock ? 'q' : screenOff ? 'r' : '0';
		}
	}

	private final String host;
	private final Map<String, String> apps = new HashMap<String, String>();
	private final Map<String, List<String>> bindings = new HashMap<String, List<String>>();
	private final Map<String, Purifier> purifiers = new LinkedHashMap<String, Purifier>();
	private final List<Purifier> waiting = new ArrayList<Purifier>();
	private final List<Relay> relays = new CopyOnWriteArrayList<Relay>();
	private final Properties cityAqi = new Properties();
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public volatile String appVersion = "1.0.0";
	public volatile String appDescription = "修复已知问题";
	public volatile String appDownload = "/kqjhq/download/benelife.apk";
	/** How long a provisioned purifier takes to reach the server after it announces itself. */
	public volatile long onlineDelayMillis = 1000;
	/** How long a purifier takes to install an upgrade after it is told to. */
	public volatile long upgradeDelayMillis = 1000;
	public volatile int heartbeats;
	public volatile int bindRefusals;

	private HttpServer http;
	private ServerSocket relayServer;
	private DatagramSocket provisionSocket;

	private VendorServer(String host) {
		this.host = host;
	}

	public static VendorServer start(String host) throws IOException {
		VendorServer server = new VendorServer(host);
		server.open();
		return server;
	}

	public static void main(String[] args) throws IOException {
		VendorServer server = start(args.length > 0 ? args[0] : "127.0.0.1");
		server.seedDemo();
		System.out.println("vendor server stand-in on " + server.host + ": http " + HTTP_PORT + ", relay "
				+ RELAY_PORT + ", one-key " + PROVISION_PORT);
	}

	/** A purifier, online in Beijing, bound to the demo phone. */
	public void seedDemo() {
		Purifier purifier = addPurifier("A1B2C3D4E5F6" + "0001", true);
		purifier.location = "北京市";
		bind(register(DEMO_PHONE), purifier.id);
	}

	private void open() throws IOException {
		InputStream data = VendorServer.class.getResourceAsStream("city_aqi.properties");
		if (data != null) {
			try (InputStreamReader reader = new InputStreamReader(data, StandardCharsets.UTF_8)) {
				cityAqi.load(reader);
			}
		}
		InetAddress address = InetAddress.getByName(host);
		http = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 0);
		http.createContext("/kqjhq/", this::handleHttp);
		http.setExecutor(executor);
		http.start();

		relayServer = new ServerSocket();
		relayServer.setReuseAddress(true);
		relayServer.bind(new InetSocketAddress(address, RELAY_PORT));
		executor.execute(this::acceptRelays);

		provisionSocket = new DatagramSocket(null);
		provisionSocket.setReuseAddress(true);
		provisionSocket.bind(new InetSocketAddress(PROVISION_PORT));
		executor.execute(this::provision);
	}

	public void stop() {
		http.stop(0);
		try {
			relayServer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		provisionSocket.close();
		dropConnections();
		executor.shutdownNow();
	}

	// ---- state ----

	public synchronized Purifier addPurifier(String id16, boolean online) {
		Purifier purifier = new Purifier(id16);
		purifier.state = online ? "111" : "000";
		purifiers.put(id16, purifier);
		return purifier;
	}

	/** A purifier that is not on any network yet: the next one-key credentials go to it. */
	public synchronized Purifier addNewPurifier(String id16) {
		Purifier purifier = addPurifier(id16, false);
		waiting.add(purifier);
		return purifier;
	}

	public synchronized Purifier purifier(String id16) {
		return purifiers.get(id16);
	}

	/** The app id given to a phone, the same each time it registers. */
	public synchronized String register(String phoneId) {
		String uuid = UUID.nameUUIDFromBytes(phoneId.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		apps.put(uuid, phoneId);
		if (!bindings.containsKey(uuid)) {
			bindings.put(uuid, new ArrayList<String>());
		}
		return uuid;
	}

	public synchronized void bind(String uuid, String id16) {
		List<String> list = bindings.get(uuid);
		if (!list.contains(id16)) {
			list.add(id16);
		}
	}

	public synchronized List<String> bound(String uuid) {
		List<String> list = bindings.get(uuid);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	/** Brings a purifier on or off line and tells the apps it is bound to. */
	public void setOnline(String id16, boolean online) {
		Purifier purifier = purifier(id16);
		pushState(purifier, online ? "111" : "000");
	}

	/** Drops every relay connection, as a server restart would. */
	public void dropConnections() {
		for (Relay relay : relays) {
			relay.close();
		}
	}

	// ---- HTTP ----

	private void handleHttp(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/kqjhq/".length());
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		JSONObject answer;
		try {
			answer = answer(path, query);
		} catch (JSONException e) {
			answer = null;
		}
		byte[] body = (answer == null ? "{\"c\":0,\"m\":\"error\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(key, URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static JSONObject envelope(int code, String message, JSONObject data) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("c", code);
		json.put("m", message);
		if (data != null) {
			json.put("d", data);
		}
		return json;
	}

	private synchronized JSONObject answer(String path, Map<String, String> q) throws JSONException {
		switch (path) {
		case "user/reg.do": {
			String phone = q.get("u");
			if (phone == null || phone.isEmpty()) {
				return envelope(0, "缺少手机ID", null);
			}
			JSONObject user = new JSONObject();
			user.put("uuid", register(phone));
			user.put("uc", phone);
			user.put("o", false);
			user.put("t", q.containsKey("t") ? q.get("t") : "");
			return envelope(1, "注册成功", new JSONObject().put("user", user));
		}
		case "version/now.do": {
			JSONObject now = new JSONObject();
			now.put("t", q.get("type"));
			now.put("v", appVersion);
			now.put("m", appDescription);
			now.put("u", appDownload);
			return envelope(1, "成功", new JSONObject().put("now", now));
		}
		case "user/getApparatus.do": {
			String uuid = q.get("u");
			if (!apps.containsKey(uuid)) {
				return envelope(0, "应用未注册", null);
			}
			JSONArray list = new JSONArray();
			for (String id : bound(uuid)) {
				list.put(machine(purifiers.get(id)));
			}
			return envelope(1, "成功", new JSONObject().put("list", list));
		}
		case "user/addApparatus.do": {
			String uuid = q.get("u");
			Purifier purifier = purifiers.get(q.get("a"));
			if (!apps.containsKey(uuid) || purifier == null) {
				return envelope(0, "设备不存在", null);
			}
			if (!purifier.online()) {
				bindRefusals++;
				return envelope(12, "设备尚未上线", null);
			}
			if (q.containsKey("location")) {
				purifier.location = q.get("location");
			}
			bind(uuid, purifier.id);
			return envelope(1, "绑定成功", new JSONObject().put("a", machine(purifier)));
		}
		case "user/delApparatus.do": {
			List<String> list = bindings.get(q.get("u"));
			String a = q.get("a");
			if (list != null && a != null && a.length() >= 12) {
				for (String id : list) {
					if (id.startsWith(a.substring(0, 12))) {
						list.remove(id);
						return envelope(1, "删除成功", null);
					}
				}
			}
			return envelope(0, "设备未绑定", null);
		}
		case "user/getApparatusInfo.do": {
			Purifier purifier = purifiers.get(q.get("a"));
			if (purifier == null) {
				return envelope(0, "设备不存在", null);
			}
			JSONObject device = versions(purifier, new JSONObject());
			device.put("loca", purifier.location);
			return envelope(1, "成功", new JSONObject().put("deivce", device));
		}
		case "user/getCityAqi.do": {
			// the city as given, or without its trailing 市
			String city = q.containsKey("city") ? q.get("city") : "";
			String value = cityAqi.getProperty(city, cityAqi.getProperty(city.replaceAll("市$", "")));
			if (value == null) {
				return envelope(0, "没有该城市的数据", null);
			}
			String[] parts = value.split(",", 2);
			JSONObject aqi = new JSONObject();
			aqi.put("aqi", Integer.parseInt(parts[0]));
			aqi.put("source", parts[1]);
			return envelope(1, "成功", aqi);
		}
		default:
			return null;
		}
	}

	private static JSONObject machine(Purifier purifier) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uc", purifier.id.substring(0, 12));
		json.put("pw", purifier.id.substring(12));
		json.put("o", purifier.online());
		json.put("n", "");
		json.put("loca", purifier.location);
		return versions(purifier, json);
	}

	private static JSONObject versions(Purifier purifier, JSONObject json) throws JSONException {
		json.put("wifiVer", purifier.wifiVer);
		json.put("icVer", purifier.icVer);
		json.put("upType", purifier.upType);
		json.put("upState", purifier.upType != 0 ? "1" : "0");
		json.put("lastWifiVer", purifier.lastWifiVer);
		json.put("lastIcVer", purifier.lastIcVer);
		return json;
	}

	// ---- TCP relay ----

	/** One app's connection. Its app id is learnt from the first frame it sends. */
	private class Relay {
		final Socket socket;
		volatile String uuid;

		Relay(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String frame) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write((frame + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			relays.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void acceptRelays() {
		while (!relayServer.isClosed()) {
			try {
				final Relay relay = new Relay(relayServer.accept());
				relays.add(relay);
				executor.execute(() -> readRelay(relay));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void readRelay(Relay relay) {
		try {
			InputStream in = relay.socket.getInputStream();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				if (b == '\n') {
					onFrame(relay, frame.toString(StandardCharsets.UTF_8));
					frame.reset();
				} else {
					frame.write(b);
				}
			}
		} catch (IOException e) {
			// the app went away
		}
		relay.close();
	}

	/**
	 * Frames are laid out as the app's DataTools: source 2, purpose 3, type 8 ("H" heartbeat),
	 * command type 12, command 13..15, purifier id 16..31, app id 32..63; a timer follows at 68..71.
	 */
	private void onFrame(Relay relay, String frame) {
		if (frame.length() < 64) {
			return;
		}
		if (relay.uuid == null) {
			relay.uuid = frame.substring(32, 64);
		}
		if (frame.charAt(8) == 'H') {
			heartbeats++;
			for (String id : bound(relay.uuid)) {
				relay.send(header('S', purifier(id).state, id, relay.uuid));
			}
			return;
		}
		Purifier p = purifier(frame.substring(16, 32));
		if (frame.charAt(12) != 'A' || p == null || !p.online()) {
			return;
		}
		String command = frame.substring(13, 16);
		synchronized (this) {
			switch (command) {
			case "011":
				p.power = 1 - p.power;
				break;
			case "012":
				if (p.model == 2) {
					p.model = 1;
					p.wind = 1;
				} else {
					p.wind = p.wind >= 5 ? 1 : p.wind + 1;
				}
				break;
			case "013":
				p.model = p.model == 2 ? 1 : 2;
				break;
			case "014":
				p.model = p.model == 3 ? 1 : 3;
				break;
			case "017":
				p.screenOff = !p.screenOff;
				break;
			case "018":
				p.lock = !p.lock;
				break;
			case "201":
				if (frame.length() >= 72) {
					p.timer = frame.substring(68, 72);
				}
				break;
			case "301":
			case "302":
			case "303":
				p.upgrade = command;
				relay.send(header('A', "321", p.id, relay.uuid));
				return;
			case "311":
				if (!"222".equals(p.state)) {
					pushState(p, "222");
					executor.execute(() -> finishUpgrade(p));
				}
				return;
			default:
				break;
			}
		}
		relay.send(status(p, relay.uuid));
	}

	/** After the upgrade delay, installs the latest versions and reports 444, or fails with 333. */
	private void finishUpgrade(Purifier p) {
		try {
			Thread.sleep(upgradeDelayMillis);
		} catch (InterruptedException e) {
			return;
		}
		synchronized (this) {
			if (!p.upgradeFails) {
				p.icVer = p.lastIcVer;
				p.wifiVer = p.lastWifiVer;
				p.upType = 0;
			}
		}
		pushState(p, p.upgradeFails ? "333" : "444");
	}

	private void pushState(Purifier purifier, String state) {
		purifier.state = state;
		for (Relay relay : relays) {
			if (relay.uuid != null && bound(relay.uuid).contains(purifier.id)) {
				relay.send(header('S', state, purifier.id, relay.uuid));
			}
		}
	}

	private static String header(char commandType, String command, String id16, String uuid) {
		return "$0SA0000T000" + commandType + command + id16 + pad(uuid, 32);
	}

	private static String pad(String value, int width) {
		StringBuilder sb = new StringBuilder(value == null ? "" : value);
		while (sb.length() < width) {
			sb.append('0');
		}
		return sb.substring(0, width);
	}

	/** The "101" status frame, at the positions the app's CommandData reads. */
	synchronized String status(Purifier p, String uuid) {
		char[] frame = (header('A', "101", p.id, uuid) + pad("", 60)).toCharArray();
		put(frame, 64, String.valueOf(p.power));
		put(frame, 65, String.valueOf(p.model));
		put(frame, 66, String.valueOf(p.wind));
		put(frame, 68, String.valueOf(p.airQuality));
		put(frame, 71, String.valueOf(p.babyLock()));
		put(frame, 73, String.format("%03d", p.airQuality * 40));
		put(frame, 76, "45");
		put(frame, 81, "0025");
		put(frame, 88, String.format("%03d", p.airQuality * 30));
		put(frame, 109, String.format("%03d", p.pre));
		put(frame, 113, String.format("%03d", p.hepa));
		put(frame, 117, String.format("%03d", p.cto));
		put(frame, 120, p.timer);
		return new String(frame);
	}

	private static void put(char[] frame, int at, String value) {
		value.getChars(0, value.length(), frame, at);
	}

	// ---- the purifiers' one-key provisioning ----

	private void provision() {
		byte[] buffer = new byte[512];
		while (!provisionSocket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				provisionSocket.receive(packet);
				String[] credentials = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)
						.split("\n", -1);
				final Purifier purifier;
				synchronized (this) {
					if (waiting.isEmpty() || credentials.length < 3) {
						continue;
					}
					purifier = waiting.remove(0);
					purifier.ssid = credentials[0];
					purifier.password = credentials[2];
				}
				byte[] ack = purifier.id.getBytes(StandardCharsets.UTF_8);
				provisionSocket.send(new DatagramPacket(ack, ack.length, packet.getSocketAddress()));
				byte[] announce = ("$0DA0000T000P106" + purifier.id + pad("", 32)).getBytes(StandardCharsets.UTF_8);
				provisionSocket.send(new DatagramPacket(announce, announce.length, packet.getAddress(), ANNOUNCE_PORT));
				executor.execute(() -> {
					try {
						Thread.sleep(onlineDelayMillis);
					} catch (InterruptedException e) {
						return;
					}
					setOnline(purifier.id, true);
				});
			} catch (IOException e) {
				// closed
			}
		}
	}
}
