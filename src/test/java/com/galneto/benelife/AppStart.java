/*
 * Starts a VendorServer on the loopback address, points the app at it through system properties,
 * and launches whatever activity the launcher entry of the app resolves to. A polling loop then
 * runs the main looper, opens each activity the app starts next through Robolectric, and prints
 * the visible texts and list rows of every opened screen. The test ends successfully only once a
 * NewMachineListActivity holds a first machine whose state has been filled in. It fails if that
 * has not happened within thirty seconds.
 */
package com.galneto.benelife;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galneto.benelife.activities.machine.NewMachineListActivity;
import com.galneto.benelife.entities.Machine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.VendorServer;

/**
 * The start (see README): the server stand-in on this machine, then the app from its launcher.
 * Prints each screen that opens with its visible texts until the machine list has loaded from the
 * server, then stops.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Both properties are set before any screen is built, so whatever the app reads from them
		// already sees the loopback address.
		System.setProperty("benelife.server", "127.0.0.1");
		System.setProperty("benelife.broadcast", "127.0.0.1");
		VendorServer.main(new String[] { "127.0.0.1" });
		MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
		// The phone state permission and the VendorServer.DEMO_PHONE device id are supplied so the
		// app can read a device id that VendorServer declares.
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(VendorServer.DEMO_PHONE);

		// The activity is resolved from the app's own launcher entry instead of being named, so
		// the run starts where a user would.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
		ResolveInfo info = application.getPackageManager().resolveActivity(launcher, 0);
		// resolveActivity does not set the intent's component, and open() needs that component to
		// load the class by name.
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity screen = open(launcher);
		// The deadline uses the wall clock because server replies arrive on real threads, not
		// through Robolectric's clock.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Running posted main-thread work first lets callbacks from server replies start
			// activities before the next intent is read.
			shadowOf(Looper.getMainLooper()).idle();
			// Only one started intent is taken per pass, so any others are opened on later passes,
			// 50 ms apart.
			Intent next = shadowOf(application).getNextStartedActivity();
			if (next != null) {
				screen = open(next);
			}
			// This check runs even when no new screen opened, because the list fills in after its
			// activity has been set up.
			if (screen instanceof NewMachineListActivity && listLoaded(screen)) {
				print(screen);
				System.out.println("==> the machine list has loaded from the server; stopping");
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the machine list did not load");
	}

	/**
	 * The intent must name a component. Its class is driven through create, start and resume with
	 * that intent as its starting intent, and the screen is printed once before being returned.
	 */
	private static Activity open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		print(screen);
		return screen;
	}

	/**
	 * The list counts as loaded only when its adapter has at least one machine and the first one
	 * has a non-null state. An empty list or a row without a state keeps the loop waiting.
	 */
	private static boolean listLoaded(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		return list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& ((Machine) list.getAdapter().getItem(0)).getMachineState() != null;
	}

	/**
	 * List rows are appended separately because collect() does not descend into the ListView. A
	 * row with state "111" prints as "online"; any other state, null included, prints as
	 * "offline".
	 */
	private static void print(Activity screen) {
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		if (list != null && list.getAdapter() != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Machine machine = (Machine) list.getAdapter().getItem(i);
				texts.add("[" + machine.getName() + " " + machine.getMachineID16() + " "
						+ ("111".equals(machine.getMachineState()) ? "online" : "offline") + "]");
			}
		}
		System.out.println("==> " + screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
	}

	/**
	 * The walk is depth-first and returns at any view that is not VISIBLE, so its children are
	 * skipped too. Non-empty texts are kept in child order.
	 */
	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
