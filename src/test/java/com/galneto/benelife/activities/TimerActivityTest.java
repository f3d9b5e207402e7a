/*
 * Exercises TimerActivity, opened from the control screen's timer button for a purifier that is
 * bound and online. Setting a number of hours sends the timer to the server and swaps the input
 * for the running view with a close button. Closing resets the server's timer and brings the input
 * back. The input accepts only whole hours from 1 to 12.
 */
package com.galneto.benelife.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.galneto.benelife.AppTestSupport;
import com.galneto.benelife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest extends AppTestSupport {

	private TimerActivity timer;
	private VendorServer.Purifier purifier;

	private void openTimer() throws Exception {
		connectedAppId();
		purifier = server.addPurifier("A1B2C3D4E5F60001", true);
		NewMainActivity control = openControl(purifier);
		control.findViewById(R.id.main_timer_btn).performClick();
		// The timer screen is built from the intent the control screen started.
		timer = Robolectric.buildActivity(TimerActivity.class, shadowOf(control).getNextStartedActivity()).setup().get();
	}

	private EditText edit(int id) {
		return (EditText) timer.findViewById(id);
	}

	@Test
	public void timerSetSendsTheHoursAndCloseClearsIt() throws Exception {
		openTimer();
		// Three hours reach the server as "0300", the hours in two digits followed by "00".
		edit(R.id.timer_set_hour_edittext).setText("3");
		timer.findViewById(R.id.timer_start_btn).performClick();
		waitFor("timer set", () -> "0300".equals(purifier.timer)
				&& timer.findViewById(R.id.timer_editview_layout).getVisibility() == View.VISIBLE);
		// While a timer runs, the hour input is hidden and the close button is shown.
		assertEquals(View.GONE, edit(R.id.timer_set_hour_edittext).getVisibility());
		assertEquals(View.VISIBLE, timer.findViewById(R.id.timer_close_btn).getVisibility());

		timer.findViewById(R.id.timer_close_btn).performClick();
		// Closing stores "0000" on the server and shows the hour input again.
		waitFor("timer closed", () -> "0000".equals(purifier.timer)
				&& edit(R.id.timer_set_hour_edittext).getVisibility() == View.VISIBLE);
	}

	@Test
	public void hoursOutsideOneToTwelveAreClearedWithAToast() throws Exception {
		openTimer();
		// Input is checked as it is set: 13 is cleared with the timer_input_fail toast, 0 is
		// cleared too, and 12 is kept, so the accepted range is 1 to 12.
		edit(R.id.timer_set_hour_edittext).setText("13");
		assertEquals("", edit(R.id.timer_set_hour_edittext).getText().toString());
		assertEquals(timer.getString(R.string.timer_input_fail), ShadowToast.getTextOfLatestToast());
		edit(R.id.timer_set_hour_edittext).setText("0");
		assertEquals("", edit(R.id.timer_set_hour_edittext).getText().toString());
		edit(R.id.timer_set_hour_edittext).setText("12");
		assertEquals("12", edit(R.id.timer_set_hour_edittext).getText().toString());
	}
}
