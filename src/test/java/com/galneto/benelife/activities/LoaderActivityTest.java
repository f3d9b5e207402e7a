/*
 * Exercises the splash screen, LoaderActivity. With the server up, the splash registers the app
 * id, saves it and opens NewMachineListActivity exactly once. With the server down, it shows both
 * the update-check and the registration failure toasts and still opens the list. Tests that stop
 * the server start a new one at the end so that stopServer has a running server to stop.
 */
package com.galneto.benelife.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galneto.benelife.AppTestSupport;
import com.galneto.benelife.activities.machine.NewMachineListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest extends AppTestSupport {

	@Test
	public void splashRegistersTheAppIdAndOpensTheList() throws Exception {
		// With this app version set on the server, the list is opened with the "version" extra set
		// to true.
		server.appVersion = "2.0.0";
		Robolectric.buildActivity(LoaderActivity.class).setup();

		Intent list = nextStarted(NewMachineListActivity.class);
		assertTrue(list.getBooleanExtra("version", false));
		// Registering PHONE again returns the id the splash obtained, a 32-character string.
		String expected = server.register(PHONE);
		assertEquals(32, expected.length());
		assertEquals(expected, application.getAppId());
		assertEquals(expected, application.getSharedPreferences("shareAppid", 0).getString("appId", ""));
		// the version check's answer opens no second list
		waitFor("version info", () -> application.checkVersion());
		assertNull(shadowOf(application).getNextStartedActivity());
	}

	@Test
	public void firstLaunchWithoutServerOpensOneListAfterRegistrationFails() throws Exception {
		// The server is stopped before any id is registered, so this is a first launch with no
		// saved app id.
		server.stop();
		Robolectric.buildActivity(LoaderActivity.class).setup();

		waitFor("both failures", () -> ShadowToast.showedToast("检查更新失败")
				&& ShadowToast.showedToast("Registration failed, please try again"));
		// Both failures have been shown but no list has opened yet.
		assertNull(shadowOf(application).getNextStartedActivity());
		// The list opens only after two seconds of main-looper time. Five more seconds then start
		// nothing, so exactly one list opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		nextStarted(NewMachineListActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(application).getNextStartedActivity());
		// A fresh server is started so that stopServer has a running server to stop.
		server = standin.VendorServer.start("127.0.0.1");
	}

	@Test
	public void splashWithoutServerToastsAndStillOpensTheList() throws Exception {
		// An id is saved first, so only the update check fails here and the splash goes straight
		// on to the list.
		registeredAppId();
		server.stop();
		Robolectric.buildActivity(LoaderActivity.class).setup();

		waitFor("toast", () -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
		nextStarted(NewMachineListActivity.class);
		server = standin.VendorServer.start("127.0.0.1");
	}
}
