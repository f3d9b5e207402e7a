/*
 * Checks the machine list screen against the test server. The list loads the bound machines,
 * merges them with machines saved locally, sorts them by name and marks each one online or offline
 * from the socket's reports. Helpers build the screen, read adapter items and inflate rows on
 * demand, and menuItem finds an entry of the long-click menu by its text. Other tests cover the
 * empty view, the update dialog shown when the server reports another app version, the rename,
 * icon and delete actions, and the double back press that exits.
 */
package com.galneto.benelife.activities.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galneto.benelife.AppTestSupport;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.LoaderActivity;
import com.galneto.benelife.activities.NewMainActivity;
import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.tools.AppTools;
import com.galneto.benelife.tools.ArrayTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewMachineListActivityTest extends AppTestSupport {

	/**
	 * Two sixteen-character ids; bindTwo registers the first as online and the second as offline
	 * on the server.
	 */
	static final String ONLINE = "A1B2C3D4E5F60001";
	static final String OFFLINE = "0F0E0D0C0B0A0002";

	private NewMachineListActivity list;

	/** The list as the splash opens it, once it has loaded the server's machines. */
	private void startList(int expectedMachines) throws Exception {
		// Machines arrive from the server after setup returns, so the wait polls until the adapter
		// exists and holds the expected count.
		list = Robolectric.buildActivity(NewMachineListActivity.class,
				new Intent().putExtra("version", true)).setup().get();
		waitFor("machines", () -> listView().getAdapter() != null && listView().getAdapter().getCount() == expectedMachines);
	}

	private ListView listView() {
		return (ListView) list.findViewById(R.id.list_view);
	}

	private Machine machine(int position) {
		return (Machine) listView().getAdapter().getItem(position);
	}

	private View row(int position) {
		// Each call inflates a fresh row with no recycled view, so the row reflects the adapter's
		// current data rather than a view drawn earlier.
		return listView().getAdapter().getView(position, null, listView());
	}

	/**
	 * OFFLINE is bound before ONLINE, so any order the tests see in the list comes from the name
	 * sort and not from the order of binding.
	 */
	private void bindTwo() {
		String appId = registeredAppId();
		server.addPurifier(ONLINE, true);
		server.addPurifier(OFFLINE, false);
		server.bind(appId, OFFLINE);
		server.bind(appId, ONLINE);
	}

	@Test
	public void listMergesServerMachinesAndShowsTheirStateFromTheSocket() throws Exception {
		bindTwo();
		// A local record for OFFLINE carries its own name and icon; after the merge the list must
		// keep both instead of the server's defaults.
		Machine saved = new Machine();
		saved.setMachineID16(OFFLINE);
		saved.setName("书房");
		saved.setIconName("device_list_purifier_icon_4");
		AppTools.saveMachine(application, saved);

		startList(2);
		// The state string 111 marks the online machine and 000 the offline one; the wait covers
		// socket reports that arrive after the list has loaded.
		waitFor("online state", () -> "111".equals(machine(1).getMachineState()) && "000".equals(machine(0).getMachineState()));

		// sorted by name, the saved name and icon kept
		assertEquals("书房", machine(0).getName());
		assertEquals("device_list_purifier_icon_4", machine(0).getIconName());
		assertEquals("享优乐-2", machine(1).getName());
		// The merge leaves exactly two stored machines, so the saved OFFLINE record is updated in
		// place rather than duplicated.
		assertEquals(2, AppTools.getMachineList(application).size());
		ImageView status = (ImageView) row(1).findViewById(R.id.status_image_view);
		assertEquals(R.drawable.device_list_online_icon, shadowOf(status.getDrawable()).getCreatedFromResId());
		status = (ImageView) row(0).findViewById(R.id.status_image_view);
		assertEquals(R.drawable.device_list_offline_icon, shadowOf(status.getDrawable()).getCreatedFromResId());

		// Clicking the offline row only shows a toast; clicking the online row starts the control
		// screen with that Machine as a serializable extra.
		row(0).findViewById(R.id.item_layout).performClick();
		assertEquals("净化器处于离线状态，请稍后再试!", ShadowToast.getTextOfLatestToast());
		row(1).findViewById(R.id.item_layout).performClick();
		Intent control = nextStarted(NewMainActivity.class);
		assertEquals(ONLINE, ((Machine) control.getSerializableExtra("machine")).getMachineID16());
	}

	@Test
	public void aLocalMachineMissingFromTheDatabaseIsToDelete() {
		Machine local = new Machine();
		local.setMachineID16(ONLINE);
		// The database list is passed first and the local list second; with an empty database the
		// one local machine comes back as the only entry to delete.
		assertEquals(Arrays.asList(local), ArrayTools.getDeleteList(new ArrayList<Machine>(), Arrays.asList(local)));
	}

	@Test
	public void emptyListAsksToAddAPurifier() throws Exception {
		registeredAppId();
		list = Robolectric.buildActivity(NewMachineListActivity.class).setup().get();
		TextView empty = (TextView) list.findViewById(R.id.not_data_text_view);
		// With an app id but nothing bound, the not-data layout turns visible with the please_add
		// text while the list view is gone.
		waitFor("empty view", () -> list.findViewById(R.id.not_data_layout).getVisibility() == View.VISIBLE);
		assertEquals(list.getString(R.string.please_add), empty.getText().toString());
		assertEquals(View.GONE, listView().getVisibility());
	}

	@Test
	public void updateDialogShowsWhenTheServerVersionDiffers() throws Exception {
		registeredAppId();
		// The loader reads version 2.0.0 from the server, and the list is built from the intent
		// the loader started only after checkVersion reports true, so the dialog appears during
		// setup.
		server.appVersion = "2.0.0";
		Robolectric.buildActivity(LoaderActivity.class).setup();
		Intent intent = nextStarted(NewMachineListActivity.class);
		waitFor("version info", () -> application.checkVersion());

		list = Robolectric.buildActivity(NewMachineListActivity.class, intent).setup().get();
		// The dialog shows the server's version, and its confirm button starts an ACTION_VIEW
		// intent for the download address.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现最新版本:2.0.0", ((TextView) dialog.findViewById(R.id.dialog_new_version)).getText().toString());
		dialog.findViewById(R.id.dialog_confim_button).performClick();
		Intent download = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:8080/kqjhq/download/benelife.apk", download.getData().toString());
	}

	@Test
	public void editMenuRenamesChangesTheIconAndDeletes() throws Exception {
		bindTwo();
		startList(2);

		// rename
		row(0).findViewById(R.id.item_layout).performLongClick();
		menuItem(R.string.rename).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dialog_input)).setText("客厅的");
		input.findViewById(R.id.dialog_confim_button).performClick();
		assertEquals("客厅的", machine(0).getName());
		// Local storage finds a machine by the first 12 characters of its id, and the rename must
		// reach that record as well as the adapter item and the row's text.
		assertEquals("客厅的", AppTools.getMachine(application, OFFLINE.substring(0, 12)).getName());
		assertEquals("客厅的", ((TextView) row(0).findViewById(R.id.name_text_view)).getText().toString());

		// change icon
		row(0).findViewById(R.id.item_layout).performLongClick();
		menuItem(R.string.change_icon).performClick();
		// The change-icon entry starts ChangeIconActivity; picking the item at index 2 and
		// confirming sets result code 1000, and feeding that result to the list stores icon_3 and
		// the bedroom name.
		Intent intent = shadowOf(list).getNextStartedActivity();
		ChangeIconActivity icons = Robolectric.buildActivity(ChangeIconActivity.class, intent).setup().get();
		ListView iconList = (ListView) icons.findViewById(R.id.list_view);
		iconList.getAdapter().getView(2, null, iconList).findViewById(R.id.item_layout).performClick();
		icons.findViewById(R.id.right_btn).performClick();
		assertEquals(1000, shadowOf(icons).getResultCode());
		shadowOf(list).receiveResult(intent, 1000, shadowOf(icons).getResultIntent());
		assertEquals("device_list_purifier_icon_3", machine(0).getIconName());
		assertEquals(icons.getString(R.string.bedroom), machine(0).getName());
		assertEquals("device_list_purifier_icon_3", AppTools.getMachine(application, OFFLINE.substring(0, 12)).getIconName());

		// delete
		String appId = application.getAppId();
		// The unbind finishes on the server asynchronously, so the wait covers both the unbind and
		// the adapter shrinking to one before the local record is checked to be gone.
		row(0).findViewById(R.id.item_layout).performLongClick();
		menuItem(R.string.delete).performClick();
		waitFor("unbound", () -> !server.bound(appId).contains(OFFLINE) && listView().getAdapter().getCount() == 1);
		assertNull(AppTools.getMachine(application, OFFLINE.substring(0, 12)));
	}

	/**
	 * The first child of the latest dialog's content view is taken as the layout holding the
	 * entries, and each child is read as a TextView; an AssertionError names the text when no
	 * entry matches.
	 */
	private View menuItem(int textId) {
		Dialog menu = ShadowDialog.getLatestDialog();
		ViewGroup items = (ViewGroup) menu.findViewById(android.R.id.content);
		String text = list.getString(textId);
		ViewGroup layout = (ViewGroup) items.getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (text.equals(((TextView) layout.getChildAt(i)).getText().toString())) {
				return layout.getChildAt(i);
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	@Test
	public void secondBackWithinTwoSecondsExits() throws Exception {
		list = Robolectric.buildActivity(NewMachineListActivity.class).setup().get();
		// The first back press only shows the exit toast and keeps the screen open; a second press
		// straight after finishes it.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(list.getString(R.string.exit_app_text), ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
	}
}
