package com.galneto.benelife.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galneto.benelife.AppTestSupport;
import com.galneto.benelife.activities.machine.NewMachineListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest extends AppTestSupport {

	@Test
	public void splashRegistersTheAppIdAndOpensTheList() throws Exception {
		Robolectric.buildActivity(LoaderActivity.class).setup();

		Intent list = nextStarted(NewMachineListActivity.class);
		assertTrue(list.getBooleanExtra("version", false));
		String expected = server.register(PHONE);
		assertEquals(32, expected.length());
		waitFor("app id", () -> expected.equals(application.getAppId()));
		assertEquals(expected, application.getSharedPreferences("shareAppid", 0).getString("appId", ""));
	}

	@Test
	public void splashWithoutServerToastsAndStillOpensTheList() throws Exception {
		registeredAppId();
		server.stop();
		Robolectric.buildActivity(LoaderActivity.class).setup();

		waitFor("toast", () -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
		nextStarted(NewMachineListActivity.class);
		server = standin.VendorServer.start("127.0.0.1");
	}
}
