/*
 * Drives the flow for adding a purifier through Robolectric activities, against the test server
 * inherited from AppTestSupport. The screens run in order: list, radar, one-key Wi-Fi entry, two
 * prompt steps, then the connecting screen that provisions and binds the device. Each step clicks
 * a button, takes the intent the previous screen started and builds the next activity from it, so
 * screens are created in the order the app itself starts them. Other tests start the connecting
 * screen directly with a provisioning intent. They cover restart, a reply received before the
 * timeout, repeated timeouts and the connect index kept on the application, and the step-three
 * fallback. One test calls the bind request on its own with a spaced name and a password
 * containing an ampersand.
 */
package com.galneto.benelife.activities.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galneto.benelife.AppTestSupport;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.NewMainActivity;
import com.galneto.benelife.activities.machine.NewMachineListActivity;
import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.tools.AppTools;
import com.galneto.benelife.webInterface.BindMachineService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddPurifierTest extends AppTestSupport {

	/**
	 * Sixteen-character id that the server is told about before pairing; the asserts look the
	 * purifier up by it, and the datagram in afterAFailureReplyTheTimeoutBindsByIt embeds it.
	 */
	static final String NEW_ID = "5CCF7F0A1B2C0003";

	/**
	 * setup runs create, start and resume before the activity is returned, so its views and any
	 * work started on resume already exist for the caller.
	 */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks a button and opens the screen it starts. */
	private <T extends Activity> T next(Activity from, int button, Class<T> screen) throws Exception {
		// Robolectric only records an activity start, so the next screen exists only after open
		// builds it from the intent that nextStarted returns for that class.
		from.findViewById(button).performClick();
		return open(screen, nextStarted(screen));
	}

	@Test
	public void addFromTheListProvisionsBindsAndShowsTheNewPurifier() throws Exception {
		String appId = registeredAppId();
		server.addNewPurifier(NEW_ID);
		// Robolectric's Wi-Fi manager reports this SSID and BSSID as the current connection, and
		// the one-key screen is expected to copy the SSID into its name field.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeWifi");
		shadowOf(wifi).setBSSID("12:34:56:78:9a:bc");
		shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		NewMachineListActivity list = open(NewMachineListActivity.class, new Intent());
		SRadarActivity radar = next(list, R.id.add_button, SRadarActivity.class);
		OnekeyActivity onekey = next(radar, R.id.radar_next_btn, OnekeyActivity.class);
		assertEquals("HomeWifi", ((TextView) onekey.findViewById(R.id.username_edit_text)).getText().toString());
		((EditText) onekey.findViewById(R.id.password_edit_text)).setText("secret123");
		Step_2_Activity step2 = next(onekey, R.id.yes_btn, Step_2_Activity.class);
		// The typed password must already be saved under PASS in the wifiSharePre preferences by
		// the time the step-two screen has started.
		assertEquals("secret123", onekey.getSharedPreferences("wifiSharePre", 0).getString("PASS", ""));
		Step_3_Activity step3 = next(step2, R.id.prompt_next_btn, Step_3_Activity.class);
		// Answering yes on step three must start the connecting screen with CONNECT true, the same
		// extra the provisioning intent below sets.
		step3.findViewById(R.id.prompt_yes_btn).performClick();
		Intent connect = nextStarted(SConnectingActivity.class);
		assertTrue(connect.getBooleanExtra("CONNECT", false));
		// The controller is kept so the screen can be paused and stopped later; setup alone runs
		// provisioning and binding until the screen starts the list again.
		ActivityController<SConnectingActivity> connecting = Robolectric.buildActivity(SConnectingActivity.class, connect).setup();

		Intent back = nextStarted(NewMachineListActivity.class);
		// The screen is stopped before the server is inspected, so its lifecycle has ended by the
		// time the asserts read the bound state.
		connecting.pause().stop();
		assertEquals("HomeWifi", server.purifier(NEW_ID).ssid);
		assertEquals("secret123", server.purifier(NEW_ID).password);
		assertTrue(server.bound(appId).contains(NEW_ID));
		assertTrue("the bind was refused while the purifier was not online, then retried", server.bindRefusals > 0);
		// The list is restarted with NETWORK_FLAG false, and the new purifier becomes the machine
		// that AppTools reports as the one being operated.
		assertFalse(back.getBooleanExtra("NETWORK_FLAG", true));
		assertEquals(NEW_ID, AppTools.getOperationMachine(application).getMachineID16());

		// Reopening the list with the intent the connecting screen sent shows exactly one machine,
		// the new one, under the default name it was given.
		list = open(NewMachineListActivity.class, back);
		ListView listView = (ListView) list.findViewById(R.id.list_view);
		assertEquals(1, listView.getAdapter().getCount());
		Machine added = (Machine) listView.getAdapter().getItem(0);
		assertEquals(NEW_ID, added.getMachineID16());
		assertEquals("享优乐-1", added.getName());

		// once the socket is up the new purifier reports online, and the list opens it
		waitFor("control screen", () -> {
			// Each poll advances the main looper by half a second so that scheduled list work
			// runs; the wait ends only when the list has started the control screen, which it does
			// only for an online row, as the list test's toast for an offline row shows.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Intent started = shadowOf(application).peekNextStartedActivity();
			return started != null && started.getComponent().getClassName().equals(NewMainActivity.class.getName());
		});
		assertEquals("111", added.getMachineState());
	}

	/**
	 * Intent that lets the connecting screen be started without the earlier steps: CONNECT true
	 * plus the SSID and PASS it provisions with.
	 */
	private final Intent provisioning = new Intent().putExtra("CONNECT", true).putExtra("SSID", "HomeWifi").putExtra("PASS", "pw");

	@Test
	public void pairingLeftAndReturnedToStartsAgainAndBinds() throws Exception {
		String appId = registeredAppId();
		ActivityController<SConnectingActivity> connecting = Robolectric.buildActivity(SConnectingActivity.class, provisioning).setup();
		connecting.pause().stop();
		// The purifier reaches the server only after the first run has been stopped, so pairing
		// can succeed only on the run that restart and resume begin.
		server.addNewPurifier(NEW_ID);
		connecting.restart().resume();
		nextStarted(NewMachineListActivity.class);
		connecting.pause().stop();
		assertTrue(server.bound(appId).contains(NEW_ID));
	}

	@Test
	public void afterAFailureReplyTheTimeoutBindsByIt() throws Exception {
		String appId = registeredAppId();
		// The true flag matches the online purifier in the list test's bindTwo, unlike
		// addNewPurifier in the first test.
		server.addPurifier(NEW_ID, true);
		ActivityController<SConnectingActivity> connecting = Robolectric.buildActivity(SConnectingActivity.class, provisioning).setup();
		// Two datagrams go to loopback port 2525: a frame built around NEW_ID, then plain text
		// that matches no frame.
		try (DatagramSocket purifier = new DatagramSocket()) {
			for (String message : new String[] { "$0DA0000T000P107" + NEW_ID + "00000000000000000000000000000000", "hello" }) {
				byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
				purifier.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 2525));
			}
		}
		// Twenty-five rounds of a 20 ms sleep followed by a looper idle, about half a second, give
		// the receiving thread time to read both datagrams and post its results to the main
		// thread.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Moving the clock 61 seconds passes the screen's timeout; after the reply above, the
		// timeout leads to a bind and to the list, not to the retry screen that
		// timeoutsGoToRetryAndTheThirdToFailure reaches without a reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		nextStarted(NewMachineListActivity.class);
		connecting.pause().stop();
		assertTrue(server.bound(appId).contains(NEW_ID));
	}

	@Test
	public void bindSendsANameWithSpacesAndAPasswordWithAnAmpersand() throws Exception {
		String appId = registeredAppId();
		server.addPurifier(NEW_ID, true);
		// run is called directly on the test thread, and the asserts below show that the spaced
		// name and the password with an ampersand still let the bind and the location reach the
		// server intact.
		new BindMachineService(application, appId, NEW_ID, "北京市", "客厅 净化器", "", "a&b", null).run();
		assertTrue(server.bound(appId).contains(NEW_ID));
		assertEquals("北京市", server.purifier(NEW_ID).location);
	}

	@Test
	public void oneKeyScreenRefreshesTheSsidOnlyWhileShown() {
		ActivityController<OnekeyActivity> onekey = Robolectric.buildActivity(OnekeyActivity.class).setup();
		onekey.pause().resume().pause().stop();
		// After pause, resume, pause and stop, no UPDATE_WIFI_SSID message may remain on the
		// handler, so the refresh loop stops while the screen is hidden and is not left queued
		// twice.
		assertFalse(onekey.get().handler.hasMessages(OnekeyActivity.UPDATE_WIFI_SSID));
	}

	@Test
	public void timeoutsGoToRetryAndTheThirdToFailure() throws Exception {
		registeredAppId();
		Intent intent = new Intent().putExtra("CONNECT", true).putExtra("SSID", "HomeWifi").putExtra("PASS", "pw");
		// The first two timeouts each open the retry screen and set the connect index to the
		// attempt number, 1 and then 2; its retry button starts connecting again with the same
		// SSID and PASS.
		for (int attempt = 1; attempt <= 2; attempt++) {
			ActivityController<SConnectingActivity> connecting = Robolectric.buildActivity(SConnectingActivity.class, intent).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			Intent retry = nextStarted(SConnectRetryActivity.class);
			connecting.pause().stop();
			assertEquals("HomeWifi", retry.getStringExtra("SSID"));
			assertEquals(attempt, application.getConnectIndex());
			SConnectRetryActivity retryScreen = open(SConnectRetryActivity.class, retry);
			retryScreen.findViewById(R.id.retry_btn).performClick();
			intent = nextStarted(SConnectingActivity.class);
			assertEquals("pw", intent.getStringExtra("PASS"));
		}
		// The third timeout goes to the failure screen instead and resets the connect index to 0,
		// so the next pairing starts its count afresh.
		ActivityController<SConnectingActivity> connecting = Robolectric.buildActivity(SConnectingActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		nextStarted(SConnectFailActivity.class);
		connecting.pause().stop();
		assertEquals(0, application.getConnectIndex());
	}

	@Test
	public void noOnStepThreeLeadsBackToItWithTheCredentials() throws Exception {
		Intent intent = new Intent().putExtra("SSID", "HomeWifi").putExtra("PASS", "pw");
		Step_3_Activity step3 = open(Step_3_Activity.class, intent);
		// Answering no leads through steps 3_1 and 3_3; finishing there starts step three again
		// with the original credentials and FLAG_ACTIVITY_CLEAR_TOP, so the step-three screen
		// already on the stack comes back with the screens above it cleared.
		Step_3_1_Activity step31 = next(step3, R.id.prompt_no_btn, Step_3_1_Activity.class);
		Step_3_3_Activity step33 = next(step31, R.id.prompt_next_btn, Step_3_3_Activity.class);
		step33.findViewById(R.id.prompt_finish_btn).performClick();
		Intent again = nextStarted(Step_3_Activity.class);
		assertEquals("HomeWifi", again.getStringExtra("SSID"));
		assertEquals("pw", again.getStringExtra("PASS"));
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
