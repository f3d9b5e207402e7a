/*
 * Base class for the Robolectric tests. Before each test it points the app at the loopback address
 * and starts a fresh VendorServer. It grants phone state and fine location, and gives the
 * telephony shadow the fixed PHONE id. After each test it closes the SocketManager singleton's
 * socket and then stops the server. waitFor drives the main looper and underlies the other
 * helpers. registeredAppId stores the id the server returns for PHONE; connectedAppId adds the
 * socket. openControl needs that app id to be set before it binds a purifier.
 */
package com.galneto.benelife;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.galneto.benelife.activities.NewMainActivity;
import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.socket.SocketManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.VendorServer;

/**
 * Points the app at the server stand-in on this machine and starts a fresh stand-in for each test.
 */
public abstract class AppTestSupport {

	/**
	 * This device id is registered with the server; tests work with the app id the server returns
	 * for it.
	 */
	protected static final String PHONE = "860000000000042";

	/**
	 * Subclasses that stop the server inside a test assign a newly started one here, so stopServer
	 * always stops the last server.
	 */
	protected VendorServer server;
	protected MainApplication application;

	@Before
	public void startServer() throws Exception {
		System.setProperty("benelife.server", "127.0.0.1");
		System.setProperty("benelife.broadcast", "127.0.0.1");
		server = VendorServer.start("127.0.0.1");
		application = (MainApplication) RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		TelephonyManager telephony = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId(PHONE);
	}

	@After
	public void stopServer() {
		// SocketManager is a singleton that outlives the test, so its connection is closed here
		// before the server goes away rather than being carried into the next test.
		SocketManager.getInstance().exit();
		server.stop();
	}

	/** Runs the main thread until the condition holds, failing after fifteen seconds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Posted main-thread work runs before each check, so replies the app posts to the main
			// thread are already handled when the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			// The deadline is checked after the condition, so a condition that holds on the pass
			// that crosses the deadline still succeeds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** The next screen the app started, waiting for it. */
	protected static Intent nextStarted(Class<? extends Activity> screen) throws Exception {
		// A one-element array holds the result because the lambda cannot assign a local variable.
		final Intent[] found = new Intent[1];
		waitFor(screen.getSimpleName(), () -> {
			Intent intent;
			// Started intents are drained in order, and those for other classes are discarded. A
			// later call therefore cannot find an intent that an earlier call skipped over.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Registers the app and opens the long-lived socket, as the machine list does. */
	protected String connectedAppId() throws Exception {
		String appId = registeredAppId();
		// The steps follow the list screen's order: give the singleton its context, allow
		// connecting, connect, then poll isConnected.
		SocketManager.getInstance(application).setContext(application);
		SocketManager.getInstance().setCanSocketConnect(true);
		SocketManager.getInstance().connectSocket();
		waitFor("socket", () -> SocketManager.getInstance().isConnected());
		return appId;
	}

	/** Opens the control screen as the list does, for a purifier bound to the app, once it is drawn. */
	protected NewMainActivity openControl(VendorServer.Purifier purifier) throws Exception {
		// Binding uses application.getAppId(), so registeredAppId or connectedAppId must have run
		// before this.
		server.bind(application.getAppId(), purifier.id);
		Machine machine = new Machine();
		machine.setMachineID16(purifier.id);
		machine.setLocation(purifier.location);
		application.setMachine(machine);
		application.setMid(purifier.id);
		// The machine becomes the current machine, the mid, and the only entry in the machines
		// list, which is the state the list screen leaves behind.
		application.setMachines(new ArrayList<Machine>(Arrays.asList(machine)));
		final NewMainActivity screen = Robolectric.buildActivity(NewMainActivity.class,
				new Intent().putExtra("machine", machine)).setup().get();
		// The method returns only after both the preString and the machine version have arrived
		// from the purifier's status, so callers can read the drawn screen right away.
		waitFor("status", () -> application.getPreString() != null && application.getMachineVersion() != null);
		return screen;
	}

	/** Registers this phone with the stand-in and saves the app id, as the splash does. */
	protected String registeredAppId() {
		// Registering the same PHONE again returns the same id; LoaderActivityTest relies on this
		// to know which id to expect.
		String appId = server.register(PHONE);
		application.setAppId(appId, true);
		// commit() writes synchronously, so the id is saved under "appId" in "shareAppid" before
		// the test continues.
		application.getSharedPreferences("shareAppid", 0).edit().putString("appId", appId).commit();
		return appId;
	}
}
