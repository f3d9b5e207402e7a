/*
 * Tests the pelmelio UI library through its demo activity, which is rebuilt before every test.
 * Covered are its asset background and top button, dialogs, tab bars, loading animation, keyword
 * bubbles, paged views with indicators and the rotation transition. Views are driven by clicks or
 * synthetic touch events, and callbacks append to lists so that their order can be compared as a
 * single string. LoaderImageHelper is run against a local HttpServer and an unreachable address,
 * and AccountUtil is checked by which exception each bad input raises.
 */
package com.pelmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galneto.benelife.R;
import com.pelmelio.custom.animation.RotationHelper;
import com.pelmelio.custom.view.AdvView;
import com.pelmelio.custom.view.CharSplashView;
import com.pelmelio.custom.view.CircleFlowIndicator;
import com.pelmelio.custom.view.CustomDialog;
import com.pelmelio.custom.view.LoadingView;
import com.pelmelio.custom.view.MainTabBarView;
import com.pelmelio.custom.view.NoviceGuideView;
import com.pelmelio.custom.view.TabBarView;
import com.pelmelio.custom.view.ViewFlow;
import com.pelmelio.tools.AccountUtil;
import com.pelmelio.tools.DialogUtil;
import com.pelmelio.tools.LoaderImageHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PelmelioLibraryTest {

	private PelmelioMainActivity demo;

	@Before
	public void openDemo() {
		demo = Robolectric.buildActivity(PelmelioMainActivity.class).setup().get();
	}

	/**
	 * Runs whatever is already queued on the main looper at the current fake time, without moving
	 * the clock forward.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Descendants of a group whose tag is an Integer, in order. */
	private static List<View> tagged(ViewGroup group, List<View> found) {
		// Recursion happens only into children that are not tagged themselves, so a tagged group
		// is collected but its own children are not; order is depth-first in child order.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getTag() instanceof Integer) {
				found.add(child);
			} else if (child instanceof ViewGroup) {
				tagged((ViewGroup) child, found);
			}
		}
		return found;
	}

	/**
	 * A down at time 0 and an up 10 ms later, both at (1, 1), make a tap for views that react to
	 * touch events rather than to click listeners.
	 */
	private static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void demoScreenShowsItsAssetBackgroundAndTopButtonTakesItsAttributes() {
		// The background is decoded from an asset, not from a resource, so the test checks the
		// bitmap's width of 32 instead of a resource id.
		Drawable background = demo.findViewById(R.id.main_layout).getBackground();
		assertTrue(background instanceof BitmapDrawable);
		assertEquals(32, ((BitmapDrawable) background).getBitmap().getWidth());

		ViewGroup topButton = (ViewGroup) demo.findViewById(R.id.demo_top_button);
		// The top button is a group wrapping a Button, whose text and background come from the
		// attributes the layout gives the group.
		Button button = (Button) topButton.getChildAt(0);
		assertEquals("确定", button.getText().toString());
		assertEquals(R.drawable.main_btn_toggle_selector, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	@Test
	public void alertAndProgressDialogsShowTheirContentAndCallTheirButtons() {
		final List<String> clicks = new ArrayList<String>();
		CustomDialog alert = DialogUtil.showAlertDialog(demo, "删除该设备？", dialog -> clicks.add("left"),
				dialog -> clicks.add("right"));
		assertTrue(alert.isShowing());
		// Ids inside library views are looked up by name through com.pelmelio.tools.R instead of
		// the app's R.
		assertEquals("删除该设备？", ((TextView) alert.findViewById(com.pelmelio.tools.R.id("content"))).getText().toString());
		alert.findViewById(com.pelmelio.tools.R.id("rightButton")).performClick();
		alert.findViewById(com.pelmelio.tools.R.id("leftButton")).performClick();
		// Clicking right and then left must call the matching listeners in that order.
		assertEquals("[right, left]", clicks.toString());

		// With the third argument true the progress dialog shows its progress view and hides the
		// button row, and dismissDialog must close it.
		CustomDialog progress = DialogUtil.showProgressDialog(demo, "正在下载", true);
		assertTrue(progress.isShowing());
		assertEquals(View.VISIBLE, progress.findViewById(com.pelmelio.tools.R.id("progress")).getVisibility());
		assertEquals(View.GONE, progress.findViewById(com.pelmelio.tools.R.id("buttonLayout")).getVisibility());
		DialogUtil.dismissDialog(progress);
		assertFalse(progress.isShowing());

		// hideTitle is called before show and must still leave the title view gone once the dialog
		// is shown.
		CustomDialog themed = new CustomDialog(demo, com.pelmelio.tools.R.style("CustomDialogStyle"));
		themed.hideTitle();
		themed.show();
		assertEquals(View.GONE, themed.findViewById(com.pelmelio.tools.R.id("title")).getVisibility());
	}

	@Test
	public void tabBarsReportTheTabTouched() {
		final List<String> changes = new ArrayList<String>();
		TabBarView tabs = (TabBarView) demo.findViewById(R.id.demo_tab_bar);
		// Touching the second tagged tab must make index 1 current and report the index with the
		// tab's name.
		tabs.setOnTabChangeListener((tab, index, name) -> changes.add(index + name));
		touch(tagged(tabs, new ArrayList<View>()).get(1));
		assertEquals(1, tabs.getCurrentIndex());

		MainTabBarView mainTabs = (MainTabBarView) demo.findViewById(R.id.demo_main_tab_bar);
		mainTabs.setOnSelectTabListener((view, position, name) -> changes.add(position + name));
		// The main bar exposes three tagged items; touching the third and then selecting the first
		// in code both report, so the log holds 1睡眠 from the first bar, then 2滤网 and 0开关.
		List<View> mainItems = tagged(mainTabs, new ArrayList<View>());
		assertEquals(3, mainItems.size());
		touch(mainItems.get(2));
		mainTabs.setTabSelection(0);
		assertEquals("[1睡眠, 2滤网, 0开关]", changes.toString());
	}

	@Test
	public void loadingViewCyclesThroughItsFrames() throws Exception {
		LoadingView loading = (LoadingView) demo.findViewById(R.id.demo_loading);
		ImageView image = loading.getImageView();
		// The image is drawn once before and once after a real 200 ms sleep with the animation
		// running; a different drawable object afterwards shows that the frames advanced.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		image.draw(canvas);
		Drawable first = image.getDrawable();
		assertEquals("加载中", loading.getTextView().getText().toString());
		loading.startAnim();
		Thread.sleep(200);
		image.draw(canvas);
		loading.stopAnim();
		assertNotSame(first, image.getDrawable());
	}

	@Test
	public void charSplashViewShowsKeywordBubblesAndReportsTaps() {
		CharSplashView splash = new CharSplashView(demo, Robolectric.buildAttributeSet().build());
		String[] keywords = { "空气", "滤网", "定时", "睡眠", "智能", "童锁", "风速", "开关", "城市" };
		final List<String> taps = new ArrayList<String>();
		// The tap listener records each bubble's text followed by its position, and the more
		// callback records the word more.
		splash.startKeywordAnimation(keywords, (v, position) -> taps.add(((TextView) v).getText() + "" + position),
				() -> taps.add("more"));
		// Bubbles sit in keyword order inside the first child, so the ninth keyword is at index 8
		// and clicking index 3 reports 睡眠3 before the more button adds more.
		ViewGroup bubbles = (ViewGroup) splash.getChildAt(0);
		assertEquals("城市", ((TextView) bubbles.getChildAt(8)).getText().toString());
		bubbles.getChildAt(3).performClick();
		splash.findViewById(R.id.get_more).performClick();
		assertEquals("[睡眠3, more]", taps.toString());
	}

	@Test
	public void advAndNoviceGuideViewsFlowTheirPagesWithAnIndicator() {
		// Both views expose a ViewFlow and an indicator through their own getters; with three
		// pages, showNext moves the flow to index 1.
		for (ViewGroup view : new ViewGroup[] { new AdvView(demo), new NoviceGuideView(demo) }) {
			ViewFlow flow = view instanceof AdvView ? ((AdvView) view).getViewFlow() : ((NoviceGuideView) view).getViewFlow();
			CircleFlowIndicator indicator = view instanceof AdvView ? ((AdvView) view).getCircleFlowIndicator()
					: ((NoviceGuideView) view).getCircleFlowIndicator();
			assertNotNull(indicator);
			flow.setAdapter(new ArrayAdapter<String>(demo, android.R.layout.simple_list_item_1, new String[] { "一", "二", "三" }));
			flow.showNext();
			assertEquals(1, flow.getDisplayedChild());
			// The indicator measured after a one-page adapter must be narrower than after a
			// three-page adapter, so it sizes itself by the adapter's count.
			indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int wide = indicator.getMeasuredWidth();
			flow.setAdapter(new ArrayAdapter<String>(demo, android.R.layout.simple_list_item_1, new String[] { "一" }));
			indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			assertTrue(wide > indicator.getMeasuredWidth());
		}
	}

	/** The screen the rotation opens. */
	public static class NextActivity extends Activity {
	}

	@Test
	public void rotationHelperOpensTheNextScreenAfterTheTurn() {
		ViewGroup layout = (ViewGroup) demo.findViewById(R.id.main_layout);
		// startFirstActivity sets an animation on the layout at once; advancing the looper one
		// second lets it finish, after which NextActivity is started with START_CODE 1000.
		new RotationHelper(demo, layout).startFirstActivity(new Intent(), NextActivity.class);
		assertNotNull(layout.getAnimation());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(demo).getNextStartedActivity();
		assertEquals(NextActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1000, next.getIntExtra("START_CODE", -1));
	}

	@Test
	public void loaderImageHelperLoadsFromTheNetworkThenFromItsFile() throws Exception {
		// External storage is marked as mounted before the helper saves the downloaded image to a
		// file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The local server returns the bytes of a PNG taken from the app's assets, so decoding
		// works on a real image.
		try (InputStream in = demo.getAssets().open("tab_bg.png")) {
			in.transferTo(png);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/img/tab_bg.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png.toByteArray());
			}
		});
		http.start();
		String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/img/tab_bg.png";
		final List<String> paths = new ArrayList<String>();
		LoaderImageHelper.OnImageLoadListener listener = new LoaderImageHelper.OnImageLoadListener() {
			public void onImageLoad(Drawable drawable, String path, int position) {
				paths.add(path);
			}

			public void onError(String tag, int position) {
				fail("no image from " + tag);
			}
		};
		// The first load polls in 20 ms steps with an idle until the listener reports a path or 10
		// seconds have passed.
		new LoaderImageHelper("network").startService(url, 16, 0, listener);
		long end = System.currentTimeMillis() + 10000;
		while (paths.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		http.stop(0);
		// The saved path must end with the second argument, 16, put before the file name; the
		// server is already stopped at this point.
		assertTrue(paths.get(0).endsWith("czz/images/16tab_bg.png"));

		// With the server down, the second load must report the same path as the first, so it is
		// served from the file the first load saved.
		new LoaderImageHelper("file").startService(url, 16, 0, listener);
		while (paths.size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(paths.get(0), paths.get(1));
	}

	@Test
	public void loaderImageHelperTriesAFailedUrlAgain() throws Exception {
		final List<String> errors = new ArrayList<String>();
		LoaderImageHelper.OnImageLoadListener one = new LoaderImageHelper.OnImageLoadListener() {
			public void onImageLoad(Drawable drawable, String path, int position) {
			}

			public void onError(String tag, int position) {
				errors.add("one");
			}
		};
		LoaderImageHelper.OnHierarchyImageLoadListener two = new LoaderImageHelper.OnHierarchyImageLoadListener() {
			public void onImageLoad(Drawable drawable, String path, int groupPosition, int childPosition) {
			}

			public void onError(String tag, int groupPosition, int childPosition) {
				errors.add("two");
			}
		};
		// Both URLs point at loopback port 1, where the loads are expected to fail.
		LoaderImageHelper helper = new LoaderImageHelper("missing");
		for (int attempt = 1; attempt <= 2; attempt++) {
			helper.startSynchronizedService("http://127.0.0.1:1/one.png", 16, 0, one);
			helper.startService("http://127.0.0.1:1/two.png", 16, 0, 0, two);
			long end = System.currentTimeMillis() + 10000;
			// Each round waits, for up to 10 seconds, until two more errors have come in before
			// the same requests are issued again.
			while (errors.size() < 2 * attempt && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				idle();
			}
		}
		// Four errors mean the helper tried both failed URLs again in the second round instead of
		// skipping them.
		assertEquals(4, errors.size());
	}

	@Test
	public void accountUtilChecksLengthThenCharactersAndPasswordsMatch() throws Exception {
		// A 10-character name of letters and digits passes the 6 to 16 range; a 2-character name
		// fails with the length exception before any character check.
		assertTrue(AccountUtil.checkAccount("benelife01", 6, 16));
		try {
			AccountUtil.checkAccount("ab", 6, 16);
			fail();
		} catch (AccountUtil.IllegalAccountLengthExpression e) {
			// too short
		}
		try {
			// The underscore fails with the character exception even though the length is within
			// range.
			AccountUtil.checkAccount("bene_life", 6, 16);
			fail();
		} catch (AccountUtil.IllegalAccountCharExpression e) {
			// not a letter or digit
		}
		try {
			// Two entries that differ raise the mismatch exception although both fit the length
			// range; identical entries return true.
			AccountUtil.checkPassword("secret1", "secret2", 6, 16);
			fail();
		} catch (AccountUtil.PasswordNotEqualExpression e) {
			// entries differ
		}
		assertTrue(AccountUtil.checkPassword("secret1", "secret1", 6, 16));
		// An address whose domain contains a dot passes, while one whose domain has no dot raises
		// the email exception.
		assertTrue(AccountUtil.checkEmail("user.name@example.com"));
		try {
			AccountUtil.checkEmail("user@example");
			fail();
		} catch (AccountUtil.IllegalEmailExpression e) {
			// no top-level domain
		}
	}
}
