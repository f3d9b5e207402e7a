package com.galneto.benelife.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galneto.benelife.AppTestSupport;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.machine.NewMachineListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class VersionRemindActivityTest extends AppTestSupport {

	@Test
	public void upgradeSendsTheCommandForItsTypeAndFinishesOnA321() throws Exception {
		connectedAppId();
		VendorServer.Purifier purifier = server.addPurifier("A1B2C3D4E5F60001", true);
		purifier.upType = 2;
		purifier.lastIcVer = "0200";
		openControl(purifier);
		assertEquals(2, application.getMachineVersion().getUpType());

		VersionRemindActivity remind = Robolectric.buildActivity(VersionRemindActivity.class).setup().get();
		remind.findViewById(R.id.version_sure_btn).performClick();
		assertTrue(application.isUpMachineVersion);
		nextStarted(NewMachineListActivity.class);
		waitFor("upgraded", () -> purifier.upType == 0);
		assertEquals("302", purifier.upgrade);
		assertEquals("0200", purifier.icVer);
	}
}
