/*
 * Drives the tools home page under Robolectric with one sibling app installed and the locale
 * pinned. It checks which tiles look installed, what tapping a tile starts, and which store link
 * the install dialog opens in each locale. It also covers the About button's pressed state, the
 * back key, the lines each screen logs under the MobclickAgent tag, and the home-key flag in
 * Utils. Each test builds its own HomePage, and setUp and tearDown keep the locale change from
 * reaching other tests.
 */
package com.tallarex.ssknife.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The tools home page, the analytics hooks and the home-key flag. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Captured when the test instance is made, before setUp overwrites the default, so tearDown
	 * can restore it.
	 */
	private final Locale locale = Locale.getDefault();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PackageInfo torch = new PackageInfo();
		torch.packageName = "com.tallarex.ssknife.torch";
		// Only the torch package is installed; the compass package stays missing, and the dialog
		// tests rely on that.
		shadowOf(app.getPackageManager()).installPackage(torch);
		Locale.setDefault(Locale.US);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	private static int background(HomePage home, int id) {
		// Gives the drawable resource a view's background was loaded from, so an icon state can be
		// compared by resource id.
		return shadowOf(home.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Taps the compass tile (not installed) and then one of its dialog's buttons. */
	private Intent compassDialog(int button) {
		// Builds a fresh home page on every call, so each dialog button is tried from a clean
		// screen. The return value is null when the button started nothing.
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		home.findViewById(R.id.compasslayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Whatever the button does, the dialog must have closed.
		assertFalse(dialog.isShowing());
		return shadowOf(home).getNextStartedActivity();
	}

	private void resolvesMarketLinks() {
		// One fake store activity answers both the compass and the knife-free market intents, so
		// both count as resolvable.
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Details";
		for (String id : new String[] { "com.tallarex.ssknife.compass", "com.tallarex.android.knife.free" }) {
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(HomePage.getIntent(app, id), store);
		}
	}

	@Test
	public void installedToolOpensAndMissingToolOffersTheStore() {
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		assertEquals(R.drawable.sdt_icon_down, background(home, R.id.torchbtn));
		assertEquals(R.drawable.znz_icon_und, background(home, R.id.compassbtn));
		home.findViewById(R.id.torchlayout).performClick();
		assertEquals("com.tallarex.ssknife.torch.TorchActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Opening an installed tool also finishes the home page.
		assertTrue(home.isFinishing());

		home = Robolectric.buildActivity(HomePage.class).setup().get();
		home.findViewById(R.id.compasslayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.message4), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The message puts the tool's name between message1 and message2, with message3 appended
		// directly.
		assertEquals(app.getString(R.string.message1) + " Compass " + app.getString(R.string.message2) + app.getString(R.string.message3),
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals(app.getString(R.string.message5), ((TextView) dialog.findViewById(R.id.positiveButton)).getText().toString());
		assertEquals(app.getString(R.string.message6), ((TextView) dialog.findViewById(R.id.negativeButton)).getText().toString());
		dialog.findViewById(R.id.closeButton).performClick();
		assertFalse(dialog.isShowing());
		// The close button only dismisses the dialog; no activity starts.
		assertNull(shadowOf(home).getNextStartedActivity());

		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.tallarex.ssknife.compass"),
				compassDialog(R.id.positiveButton).getData());
		// The negative button leads to the all-tools listing rather than the compass one.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.tallarex.ssknife.all"),
				compassDialog(R.id.negativeButton).getData());
	}

	@Test
	public void chineseLocalesUseTheMarketLinkWhenOneResolves() {
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		// With a Chinese locale but no market handler, the positive button starts nothing at all.
		assertNull(compassDialog(R.id.positiveButton));
		resolvesMarketLinks();
		assertEquals(Uri.parse("market://details?id=com.tallarex.ssknife.compass"), compassDialog(R.id.positiveButton).getData());
		Locale.setDefault(Locale.TRADITIONAL_CHINESE);
		// In Traditional Chinese the negative button's market link names a different package from
		// the web link used in the US locale.
		assertEquals(Uri.parse("market://details?id=com.tallarex.android.knife.free"), compassDialog(R.id.negativeButton).getData());
		// Chinese of another country goes to the web page.
		Locale.setDefault(new Locale("zh", "HK"));
		assertEquals("https", compassDialog(R.id.positiveButton).getData().getScheme());
	}

	@Test
	public void aboutButtonAndBack() {
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		TextView about = (TextView) home.findViewById(R.id.uiabout);
		// ACTION_DOWN shows the pressed drawable and ACTION_UP restores the normal one.
		about.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(R.drawable.btn_about_s, background(home, R.id.uiabout));
		about.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(R.drawable.btn_about_n, background(home, R.id.uiabout));
		// The About screen only appears as started after the main looper is idled.
		ShadowLooper.idleMainLooper();
		assertEquals(TallarexAbout.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void everyScreenReportsResumeAndPause() {
		List<Class<? extends android.app.Activity>> screens = List.of(MainActivity.class, ResultActivity.class,
				HomePage.class, TallarexAbout.class);
		for (Class<? extends android.app.Activity> screen : screens) {
			// Each screen is set up and then paused, so both its resume line and its pause line
			// get logged.
			Robolectric.buildActivity(screen).setup().pause();
		}
		// The extras name the events; the sdk2 value "wotui" is expected to be logged as "onEvent
		// wotuiservice".
		Intent events = new Intent().putExtra("sdk1", "servicemain").putExtra("sdk2", "wotui").putExtra("sdk3", "jieku");
		TransitionStaticsActivity transition = Robolectric.buildActivity(TransitionStaticsActivity.class, events).setup().get();
		// The transition screen finishes itself after reporting.
		assertTrue(transition.isFinishing());

		List<String> reported = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			reported.add(item.msg);
		}
		for (Class<?> screen : screens) {
			assertTrue(reported.contains("onResume " + screen.getName()));
			assertTrue(reported.contains("onPause " + screen.getName()));
		}
		assertTrue(reported.containsAll(List.of("onEvent servicemain", "onEvent wotuiservice", "onEvent jieku",
				"onResume " + TransitionStaticsActivity.class.getName())));
	}

	@Test
	public void homeKeySetsTheFlagAndComingBackClearsIt() {
		ActivityController<HomePage> home = Robolectric.buildActivity(HomePage.class).setup();
		assertFalse(Utils.getHome(app));
		// Leaving with the user-leaving hint, as pressing home does, must set the flag; restarting
		// and resuming must clear it.
		home.userLeaving().pause().stop();
		assertTrue(Utils.getHome(app));
		home.restart().start().resume();
		assertFalse(Utils.getHome(app));
	}
}
