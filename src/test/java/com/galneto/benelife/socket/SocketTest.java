/*
 * Exercises the socket layer at three levels: SocketOperator2 against a local ServerSocket, the
 * SocketManager connection that the machine list keeps with the test server, and the frames
 * CommandService builds. The first test records each callback as a string in a queue and polls it
 * with a timeout, so the order of events is checked without sleeping on callbacks. The others
 * watch SocketManager's connected state while the server drops connections or broadcasts for
 * screen off, unlock and connectivity arrive.
 */
package com.galneto.benelife.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.galneto.benelife.AppTestSupport;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.machine.NewMachineListActivity;
import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.socket.service.CommandService;
import com.galneto.benelife.socket.communication.SocketOperator2;
import com.galneto.benelife.socket.interfaces.ISocketCallback;
import com.galneto.benelife.socket.interfaces.ISocketOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SocketTest extends AppTestSupport {

	@Test
	public void sessionSocketDeliversEachFrameWholeAndReportsTheClose() throws Exception {
		// Callbacks run on the operator's own thread, so they go through a thread-safe queue that
		// the test thread can poll with a timeout.
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		ISocketCallback callback = new ISocketCallback() {
			public void setContext(Context context) {
			}

			public void onConnected(ISocketOperator operator, Thread currentThread) {
				events.add("connected");
			}

			public void onDataArrived(byte[] data, ISocketOperator operator, Thread currentThread) {
				events.add(new String(data, StandardCharsets.UTF_8));
			}

			public void onError(Exception e, ISocketOperator operator, Thread currentThread) {
				events.add("error");
			}

			public void onClose(ISocketOperator operator, Thread currentThread) {
				events.add("closed");
			}
		};
		// The header and id already make 32 characters, so padding starts with '2' (32 % 10) and
		// cycles through digits until the frame is 124 long.
		StringBuilder status = new StringBuilder("$0SA0000T000A101A1B2C3D4E5F60001");
		while (status.length() < 124) {
			status.append((char) ('0' + status.length() % 10));
		}
		// Port 0 lets the system pick a free port, which start receives through getLocalPort.
		try (ServerSocket relay = new ServerSocket(0)) {
			SocketOperator2 operator = new SocketOperator2();
			operator.setCallback(callback);
			operator.start("127.0.0.1", relay.getLocalPort());
			// accept blocks until the operator's connection arrives; the connected callback is
			// then polled for up to five seconds.
			Socket app = relay.accept();
			assertEquals("connected", events.poll(5, TimeUnit.SECONDS));
			assertTrue(operator.isConnected());

			OutputStream out = app.getOutputStream();
			// The first 50 characters go alone, then after a pause the remaining 74 follow with a
			// newline and a second frame; the callback must still deliver the 124-character frame
			// whole and then the short one, so frames are cut at newlines, not at read boundaries,
			// and the newline is left out.
			out.write(status.substring(0, 50).getBytes(StandardCharsets.UTF_8));
			out.flush();
			Thread.sleep(200);
			out.write((status.substring(50) + "\n$0SA0000T000S111A1B2C3D4E5F60001\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			assertEquals(status.toString(), events.poll(5, TimeUnit.SECONDS));
			assertEquals("$0SA0000T000S111A1B2C3D4E5F60001", events.poll(5, TimeUnit.SECONDS));

			// While connected, sendMessage returns true and the relay side reads back the same
			// line without its newline.
			assertTrue(operator.sendMessage("$0AM0000T000A001A1B2C3D4E5F60001\n".getBytes(StandardCharsets.UTF_8)));
			BufferedReader in = new BufferedReader(new InputStreamReader(app.getInputStream(), StandardCharsets.UTF_8));
			assertEquals("$0AM0000T000A001A1B2C3D4E5F60001", in.readLine());

			// Closing the relay side must raise the close callback and leave the operator
			// disconnected, after which sendMessage returns false.
			app.close();
			assertEquals("closed", events.poll(5, TimeUnit.SECONDS));
			assertFalse(operator.isConnected());
			assertFalse(operator.sendMessage("$0AS0000H000".getBytes(StandardCharsets.UTF_8)));
		}
	}

	@Test
	public void heartbeatsFlowAndTheListReconnectsAfterTheServerDropsIt() throws Exception {
		String appId = registeredAppId();
		// addPurifier returns the record whose id is then bound to the app, so the list loads
		// exactly this one online machine.
		server.bind(appId, server.addPurifier("A1B2C3D4E5F60001", true).id);
		NewMachineListActivity list = Robolectric.buildActivity(NewMachineListActivity.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.list_view);
		waitFor("online", () -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1
				&& "111".equals(((Machine) listView.getAdapter().getItem(0)).getMachineState()));
		// At least two heartbeats must reach the server before the drop, so the periodic send is
		// known to be running.
		waitFor("two heartbeats", () -> server.heartbeats >= 2);

		// After the drop the state is set back to 000 by hand, so the later wait passes only when
		// a fresh report after the reconnect marks it 111 again; the three-second advance lets the
		// list's reconnect run.
		server.dropConnections();
		waitFor("closed", () -> !SocketManager.getInstance().isConnected());
		((Machine) listView.getAdapter().getItem(0)).setMachineState("000");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor("reconnected and online again", () -> SocketManager.getInstance().isConnected()
				&& "111".equals(((Machine) listView.getAdapter().getItem(0)).getMachineState()));
		// the heartbeat of the dropped connection stops; only the new one goes on
		waitFor("one heartbeat loop", () -> Thread.getAllStackTraces().values().stream()
				.filter(frames -> Arrays.stream(frames).anyMatch(f -> f.getClassName().equals(HeatSocket.class.getName())))
				.count() == 1);
	}

	@Test
	public void eachFieldKeepsItsWidthInTheFrame() {
		Machine machine = new Machine();
		machine.setMachineID16("A1B2C3D4E5F60001");
		String appId = "0123456789abcdef0123456789abcdef";
		// The expected strings pin every character of both frames, including the fixed
		// 16-character tail that follows the app id in the timer frame and the trailing newline.
		String timer = new String(CommandService.getInstance().buildTimerData(appId, machine, "0300"), StandardCharsets.UTF_8);
		assertEquals("$0AM0000T000A201A1B2C3D4E5F60001" + appId + "0000030000000000\n", timer);
		String frame = new String(CommandService.getInstance().buildCmdData(appId, machine, "0011"), StandardCharsets.UTF_8);
		assertEquals("$0AM0000T000A001A1B2C3D4E5F60001" + appId + "\n", frame);
	}

	@Test
	public void screenOffClosesTheSocketAndUnlockOrANetworkReopensIt() throws Exception {
		// connectedAppId leaves SocketManager connected before the broadcasts arrive.
		connectedAppId();
		// Screen off must close the socket and set the lock flag; user-present reopens it and
		// clears the flag.
		application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor("closed", () -> !SocketManager.getInstance().isConnected());
		assertTrue(application.isLockScreen());

		application.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		waitFor("reopened on unlock", () -> SocketManager.getInstance().isConnected());
		assertFalse(application.isLockScreen());

		// After exit closes the socket, a connectivity broadcast on its own must reopen it, and
		// the application then reports the network as available.
		SocketManager.getInstance().exit();
		waitFor("closed", () -> !SocketManager.getInstance().isConnected());
		application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("reopened when the network is back", () -> SocketManager.getInstance().isConnected());
		assertTrue(application.isNetAvailable());
	}
}
