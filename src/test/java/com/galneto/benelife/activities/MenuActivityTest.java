/*
 * Exercises MenuActivity. openMenu builds the connected state a user reaches from the control
 * screen: a purifier with an available upgrade, bound and saved under a name, with the menu opened
 * from the control screen's right button. The tests cover delete, rename, the firmware dialog, and
 * the reduced menu opened from the list. Saved machines are looked up by the first 12 characters
 * of the 16-character ID, because that is the key the assertions read back through
 * AppTools.getMachine.
 */
package com.galneto.benelife.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galneto.benelife.AppTestSupport;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.connect.SRadarActivity;
import com.galneto.benelife.activities.machine.NewMachineListActivity;
import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.tools.AppTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends AppTestSupport {

	static final String ID = "A1B2C3D4E5F60001";

	private MenuActivity menu;
	private VendorServer.Purifier purifier;

	/** The menu as the control screen opens it, for a purifier saved in the list. */
	private void openMenu() throws Exception {
		// upType 2 and lastIcVer "0200" are set before the control screen opens, so the machine
		// version it reads already offers the upgrade.
		connectedAppId();
		purifier = server.addPurifier(ID, true);
		purifier.upType = 2;
		purifier.lastIcVer = "0200";
		NewMainActivity control = openControl(purifier);
		application.getMachine().setName("享优乐-1");
		// The name is saved before the menu opens, so the rename dialog starts from "享优乐-1".
		AppTools.saveMachine(application, application.getMachine());
		control.findViewById(R.id.right_btn).performClick();
		// The menu is built from the intent the control screen started, so it gets the extras the
		// control screen passes.
		menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(control).getNextStartedActivity()).setup().get();
	}

	private void click(int id) {
		menu.findViewById(id).performClick();
	}

	@Test
	public void deleteFromTheMenuUnbindsOnTheServerAndReturnsToTheList() throws Exception {
		openMenu();
		click(R.id.menu_delete_machine);
		// The confirm button of the dialog opened by delete is what runs the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confim_button).performClick();
		Intent list = nextStarted(NewMachineListActivity.class);
		// The list is reopened with NETWORK_FLAG false. The server has no binding left, the saved
		// record is gone, and the app's machine list is empty.
		assertFalse(list.getBooleanExtra("NETWORK_FLAG", true));
		assertTrue(server.bound(application.getAppId()).isEmpty());
		assertNull(AppTools.getMachine(application, ID.substring(0, 12)));
		assertTrue(application.getMachines().isEmpty());
	}

	@Test
	public void renameSavesTheNewNameAndTheNewListOpensThePurifier() throws Exception {
		openMenu();
		click(R.id.menu_rename);
		Dialog input = ShadowDialog.getLatestDialog();
		assertEquals("享优乐-1", ((EditText) input.findViewById(R.id.dialog_input)).getText().toString());
		((EditText) input.findViewById(R.id.dialog_input)).setText("办公室");
		input.findViewById(R.id.dialog_confim_button).performClick();
		// The new name is saved as soon as confirm is clicked, before any list opens.
		assertEquals("办公室", AppTools.getMachine(application, ID.substring(0, 12)).getName());

		// the new list hears the purifier's state again on this socket and opens it
		NewMachineListActivity list = Robolectric.buildActivity(NewMachineListActivity.class,
				nextStarted(NewMachineListActivity.class)).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// The row must be the only one and have state "111" before it is clicked, so the saved
		// name is shown on an online row.
		waitFor("online", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1
				&& "111".equals(((Machine) rows.getAdapter().getItem(0)).getMachineState()));
		assertEquals("办公室", ((Machine) rows.getAdapter().getItem(0)).getName());
		// The row view is built from the adapter, and clicking its item_layout opens
		// NewMainActivity with the same 16-character ID in the "machine" extra.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_layout).performClick();
		assertEquals(ID, ((Machine) nextStarted(NewMainActivity.class).getSerializableExtra("machine")).getMachineID16());
	}

	@Test
	public void renameOfAPurifierGoneFromTheListStillSavesTheName() throws Exception {
		openMenu();
		// With the app's machine list emptied, the saved record is still updated by rename.
		application.setMachines(new ArrayList<Machine>());
		click(R.id.menu_rename);
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dialog_input)).setText("书房");
		input.findViewById(R.id.dialog_confim_button).performClick();
		assertEquals("书房", AppTools.getMachine(application, ID.substring(0, 12)).getName());
	}

	@Test
	public void versionDialogsOpenTheDownloadAndTheFirmwareUpgrade() throws Exception {
		openMenu();
		// The upgrade marker is visible because upType is 2.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.machine_version_up_view).getVisibility());
		click(R.id.menu_machine_version);
		Dialog firmware = ShadowDialog.getLatestDialog();
		// The first part of each version follows the purifier's icVer "0102" and the lastIcVer
		// "0200" set in openMenu.
		assertEquals("固件程序当前版本:0102.0101", ((TextView) firmware.findViewById(R.id.dialog_cur_version)).getText().toString());
		assertEquals("固件程序最新版本:0200.0101", ((TextView) firmware.findViewById(R.id.dialog_new_version)).getText().toString());
		firmware.findViewById(R.id.dialog_confim_button).performClick();
		// Confirming the firmware dialog opens VersionRemindActivity.
		nextStarted(VersionRemindActivity.class);
	}

	@Test
	public void listMenuHidesTheMachineEntriesAndAddOpensTheRadar() throws Exception {
		registeredAppId();
		// MENU_STATUS 1 opens the menu with no current machine, so the rename and firmware entries
		// are hidden while the app version entry stays.
		menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("MENU_STATUS", 1)).setup().get();
		assertEquals(View.GONE, menu.findViewById(R.id.menu_rename_layout).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.machine_version_layout).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_version_layout).getVisibility());
		click(R.id.menu_add_machine);
		nextStarted(SRadarActivity.class);
		// Opening the radar also finishes the menu.
		assertTrue(menu.isFinishing());
	}
}
