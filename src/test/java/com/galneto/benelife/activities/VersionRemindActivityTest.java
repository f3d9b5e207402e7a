/*
 * Exercises the firmware upgrade started from VersionRemindActivity. upgrade() sets up a purifier
 * that offers version "0200" and opens the control screen. It confirms the upgrade, which marks
 * isUpMachineVersion and opens the list. It then pauses and resumes that list so it asks for
 * states again. The server delays the upgrade, so each row's state can be seen as upgrading, then
 * as updated or failed. A success ends on state "111" with the new icVer; a failure ends on "333"
 * with a failure popup and the old icVer.
 */
package com.galneto.benelife.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galneto.benelife.AppTestSupport;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.machine.NewMachineListActivity;
import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.view.VersionFailurePopu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class VersionRemindActivityTest extends AppTestSupport {

	private VendorServer.Purifier purifier;
	private ListView rows;

	/** Starts the firmware upgrade from its dialog and comes back to the list it opens. */
	private void upgrade(boolean fails) throws Exception {
		connectedAppId();
		purifier = server.addPurifier("A1B2C3D4E5F60001", true);
		purifier.upType = 2;
		purifier.lastIcVer = "0200";
		purifier.upgradeFails = fails;
		server.upgradeDelayMillis = 3000;
		openControl(purifier);
		// openControl returns only after the machine version has arrived, so upType can be read
		// here.
		assertEquals(2, application.getMachineVersion().getUpType());

		VersionRemindActivity remind = Robolectric.buildActivity(VersionRemindActivity.class).setup().get();
		remind.findViewById(R.id.version_sure_btn).performClick();
		// Confirming marks the upgrade as running before the list is opened.
		assertTrue(application.isUpMachineVersion);
		ActivityController<NewMachineListActivity> list = Robolectric.buildActivity(NewMachineListActivity.class,
				nextStarted(NewMachineListActivity.class)).setup();
		rows = (ListView) list.get().findViewById(R.id.list_view);
		// The list must hold its single machine before it is paused and resumed.
		waitFor("machines", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// back on the list once it has loaded, it asks for the states again
		list.pause().resume();
		// By the time resume returns, the server has recorded "302" for the purifier's upgrade.
		assertEquals("302", purifier.upgrade);
	}

	private void waitForState(String state) throws Exception {
		// The row's state is read from the adapter's first machine.
		waitFor(state, () -> state.equals(((Machine) rows.getAdapter().getItem(0)).getMachineState()));
	}

	private View row() {
		// A new row view is built from the adapter each time, so it shows the current state.
		return rows.getAdapter().getView(0, null, rows);
	}

	@Test
	public void upgradeShowsUpgradingThenTheNewVersion() throws Exception {
		upgrade(false);
		// While the row is in state "222", clicking it shows the upgrading toast instead of
		// opening the purifier.
		waitForState("222");
		row().findViewById(R.id.item_layout).performClick();
		assertEquals("净化器正在升级中,请稍候!", ShadowToast.getTextOfLatestToast());

		// State "111" ends the upgrade: the flag is cleared and the server's icVer is now "0200".
		waitForState("111");
		assertFalse(application.isUpMachineVersion);
		assertEquals("0200", purifier.icVer);
	}

	@Test
	public void failedUpgradeShowsTheFailureAndKeepsTheOldVersion() throws Exception {
		upgrade(true);
		// State "333" draws the update_failure image. Clicking the row then shows a
		// VersionFailurePopu, and the server keeps icVer "0102".
		waitForState("333");
		View row = row();
		ImageView status = (ImageView) row.findViewById(R.id.status_image_view);
		assertEquals(R.drawable.update_failure, shadowOf(status.getDrawable()).getCreatedFromResId());
		row.findViewById(R.id.item_layout).performClick();
		assertTrue(shadowOf(application).getLatestPopupWindow() instanceof VersionFailurePopu);
		assertTrue(shadowOf(application).getLatestPopupWindow().isShowing());
		assertEquals("0102", purifier.icVer);
	}
}
