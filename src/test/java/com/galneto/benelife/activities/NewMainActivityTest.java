/*
 * Exercises NewMainActivity, the control screen, against a purifier that is online and bound.
 * prepare connects the socket, adds and binds the purifier, and sets its city. This class's own
 * openControl builds the screen without waiting for status, so each test waits for what it needs.
 * The tests cover each button's effect on the server's purifier, leaving the screen for the list
 * when the purifier goes offline, and drawing the outdoor air by city rank.
 */
package com.galneto.benelife.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galneto.benelife.AppTestSupport;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.machine.NewMachineListActivity;
import com.galneto.benelife.entities.Machine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest extends AppTestSupport {

	static final String ID = "A1B2C3D4E5F60001";

	private NewMainActivity screen;
	private VendorServer.Purifier purifier;

	/** A purifier online and bound to the app, in that city. */
	private void prepare(String location) throws Exception {
		String appId = connectedAppId();
		purifier = server.addPurifier(ID, true);
		purifier.location = location;
		server.bind(appId, ID);
	}

	/** Opens the control screen as the list does. */
	private void openControl(String location) throws Exception {
		// If prepare already ran, its settings are kept; otherwise a purifier with default
		// settings is prepared. Unlike AppTestSupport.openControl, this sets no machine list and
		// does not wait for status.
		if (purifier == null) {
			prepare(location);
		}
		Machine machine = new Machine();
		machine.setMachineID16(ID);
		machine.setLocation(location);
		application.setMachine(machine);
		screen = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("machine", machine))
				.setup().get();
	}

	private View view(int id) {
		return screen.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * The drawable is identified by the resource id it was created from, using the Robolectric
	 * shadow.
	 */
	private int drawable(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void controlScreenDrawsTheStatusAndEachButtonChangesThePurifier() throws Exception {
		prepare("上海市");
		// wind 2 and airQuality 3 are set before the screen opens, so the first status draws them.
		purifier.wind = 2;
		purifier.airQuality = 3;
		openControl("上海市");
		waitFor("status", () -> view(R.id.main_power_btn).isSelected()
				&& screen.getString(R.string.air_rank_3).equals(text(R.id.main_indoor_air_value)));
		// Air quality 3 is drawn with the main_air_rank_2 image, and wind 2 with the wind_2
		// selector. The close overlay stays hidden while power is on.
		assertEquals(R.drawable.main_air_rank_2, drawable(R.id.main_air_rank_imageview));
		assertEquals(R.drawable.main_btn_wind_2_selector, shadowOf(view(R.id.main_wind_speed_btn).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, view(R.id.main_close_view).getVisibility());

		// Each click takes wind one step, here from 2 to 3, and the test checks the server's
		// value.
		view(R.id.main_wind_speed_btn).performClick();
		waitFor("wind 3", () -> purifier.wind == 3);
		view(R.id.main_smart_btn).performClick();
		waitFor("smart", () -> purifier.model == 2 && view(R.id.main_smart_btn).isSelected());
		view(R.id.main_sleep_btn).performClick();
		// Sleep sets model 3 and deselects smart, so the two modes exclude each other.
		waitFor("sleep", () -> purifier.model == 3 && view(R.id.main_sleep_btn).isSelected()
				&& !view(R.id.main_smart_btn).isSelected());
		view(R.id.main_lock_btn).performClick();
		waitFor("lock", () -> purifier.lock && view(R.id.main_lock_btn).isSelected());
		view(R.id.main_close_screen_btn).performClick();
		// Turning the screen off keeps lock selected.
		waitFor("screen off", () -> purifier.screenOff && view(R.id.main_close_screen_btn).isSelected()
				&& view(R.id.main_lock_btn).isSelected());
		view(R.id.main_power_btn).performClick();
		// Power off sets power 0 on the server and shows the close overlay.
		waitFor("power off", () -> purifier.power == 0 && view(R.id.main_close_view).getVisibility() == View.VISIBLE);

		// off, the other buttons send nothing
		view(R.id.main_wind_speed_btn).performClick();
		// There is no state to wait for, so a short real-time pause stands in for it and the test
		// then confirms that wind is still 3.
		Thread.sleep(300);
		assertEquals(3, purifier.wind);
	}

	@Test
	public void controlScreenLeavesForTheListWhenThePurifierGoesOffline() throws Exception {
		openControl("上海市");
		waitFor("status", () -> view(R.id.main_power_btn).isSelected());
		// Once the server reports the purifier offline, the screen opens the list with its ID in
		// MACHINE_ID_16, shows a disconnect toast and finishes.
		server.setOnline(ID, false);
		Intent list = nextStarted(NewMachineListActivity.class);
		assertEquals(ID, list.getStringExtra("MACHINE_ID_16"));
		assertEquals(screen.getString(R.string.current_device_is_disconnected), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void outdoorAirOfThePurifiersCityIsDrawnAsItsRank() throws Exception {
		openControl("北京市");
		// For this city the outdoor air is drawn as rank 4, with prompt 4 and the
		// main_smail_rank_3 image, along with the short city name and the source text. The machine
		// version reports icVer "0102".
		waitFor("outdoor air", () -> screen.getString(R.string.air_rank_4).equals(text(R.id.main_outdoor_air_value)));
		assertEquals("北京", text(R.id.main_outdoor_city));
		assertEquals("北京市环境保护监测中心", text(R.id.main_outdoor_air_from));
		assertEquals(screen.getString(R.string.air_rank_prompt_4), text(R.id.main_outdoor_air_prompt_value));
		assertEquals(R.drawable.main_smail_rank_3, drawable(R.id.main_outdoor_air_rank_smail));
		assertEquals(View.VISIBLE, view(R.id.main_outdoor_air_rank_smail).getVisibility());
		assertEquals("0102", application.getMachineVersion().getIcVer());
	}

	@Test
	public void goodOutdoorAirIsDrawnAsTheFirstRank() throws Exception {
		openControl("广州市");
		// For this city the outdoor air is rank 1, with prompt 1 and the main_smail_rank_0 image.
		waitFor("outdoor air", () -> screen.getString(R.string.air_rank_1).equals(text(R.id.main_outdoor_air_value)));
		assertEquals(screen.getString(R.string.air_rank_prompt_1), text(R.id.main_outdoor_air_prompt_value));
		assertEquals(R.drawable.main_smail_rank_0, drawable(R.id.main_outdoor_air_rank_smail));
	}

	@Test
	public void unknownCityHidesTheOutdoorAir() throws Exception {
		openControl("");
		// With an empty city there is no outdoor air to wait for, so the test waits for the
		// machine version instead. The city then shows "未知" and the outdoor value and source are
		// hidden.
		waitFor("machine info", () -> application.getMachineVersion() != null);
		assertEquals("未知", text(R.id.main_outdoor_city));
		assertEquals(View.GONE, view(R.id.main_outdoor_air_value).getVisibility());
		assertEquals(View.GONE, view(R.id.main_outdoor_air_from).getVisibility());
	}
}
