/*
 * Opens FilterActivity from the control screen's filter button for a purifier that is bound and
 * online. It checks the percentage texts, colours and prompt rows for the pre, cto and hepa
 * filters. It then changes cto and hepa on the server and asks for status again with command "001"
 * over the app's socket. The screen is expected to redraw from that reply without being reopened.
 */
package com.galneto.benelife.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.galneto.benelife.AppTestSupport;
import com.galneto.benelife.R;
import com.galneto.benelife.socket.SocketManager;
import com.galneto.benelife.socket.service.CommandService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest extends AppTestSupport {

	private FilterActivity filter;

	/**
	 * Both helpers read from the FilterActivity opened by the test, so they can only be used after
	 * it is assigned.
	 */
	private String text(int id) {
		return ((TextView) filter.findViewById(id)).getText().toString();
	}

	private int color(int id) {
		return ((TextView) filter.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void filterLifeShowsPercentagesWithWarnAndErrorPromptsLive() throws Exception {
		connectedAppId();
		VendorServer.Purifier purifier = server.addPurifier("A1B2C3D4E5F60001", true);
		NewMainActivity control = openControl(purifier);
		control.findViewById(R.id.main_filter_btn).performClick();
		// The filter screen is built from the intent the control screen started, so it gets the
		// same extras a real click would pass.
		filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(control).getNextStartedActivity()).setup().get();

		// The purifier's initial values show here as 80, 60 and 90 percent; at these levels the
		// cto prompt is hidden and its text is gray.
		assertEquals("80%", text(R.id.filter_pre_value_text));
		assertEquals("60%", text(R.id.filter_cto_value_text));
		assertEquals("90%", text(R.id.filter_hepa_value_text));
		assertEquals(View.GONE, filter.findViewById(R.id.filter_cto_prompt_layout).getVisibility());
		assertEquals(filter.getColor(R.color.color_gray), color(R.id.filter_cto_value_text));

		// cto 5 and hepa 0 are expected to produce the warn state (orange) and the error state
		// (red), while pre stays at 80 with no prompt.
		purifier.cto = 5;
		purifier.hepa = 0;
		// The status request is built for the current machine and app id and sent over the socket
		// connectedAppId opened.
		SocketManager.getInstance().sendMessage(CommandService.getInstance()
				.buildCmdData(application.getAppId(), application.getMachine(), "001"));
		// Waiting for hepa to read "0%" is the signal that the new status has been drawn before
		// the other fields are read.
		waitFor("new status", () -> "0%".equals(text(R.id.filter_hepa_value_text)));
		assertEquals("5%", text(R.id.filter_cto_value_text));
		assertEquals(View.VISIBLE, filter.findViewById(R.id.filter_cto_prompt_layout).getVisibility());
		assertEquals(filter.getString(R.string.filter_cto_warn_prompt), text(R.id.filter_cto_prompt_value_text));
		assertEquals(filter.getColor(R.color.color_orange_1), color(R.id.filter_cto_value_text));
		assertEquals(filter.getString(R.string.filter_hepa_error_prompt), text(R.id.filter_hepa_prompt_value_text));
		assertEquals(filter.getColor(R.color.color_red), color(R.id.filter_hepa_value_text));
		assertEquals(View.GONE, filter.findViewById(R.id.filter_pre_prompt_layout).getVisibility());
	}
}
