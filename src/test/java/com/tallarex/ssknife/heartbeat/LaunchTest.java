/*
 * Launches the app as the launcher would and checks the first-run guide. While the guide shows, it
 * has its own title and close button and About and Home are disabled. Closing it removes it,
 * enables both buttons and records false under "first" in the "first" preferences. A second launch
 * skips the guide, and its buttons open the About screen and the home page.
 */
package com.tallarex.ssknife.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** The launcher opens the main screen under the guide until the guide is closed once. */
	@Test
	public void firstRunGuideCoversMainScreenUntilClosed() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.tallarex.ssknife.heartbeat");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		Activity main = controller.get();

		assertNotNull(main.findViewById(R.id.btn_close));
		assertEquals(main.getString(R.string.first_title), ((TextView) main.findViewById(R.id.first_title)).getText().toString());
		assertFalse(main.findViewById(R.id.main_about).isEnabled());
		assertFalse(main.findViewById(R.id.main_home).isEnabled());
		// A new install has no history.
		assertEquals(View.VISIBLE, main.findViewById(R.id.nulldata).getVisibility());
		// With no saved results the empty-state view shows and the history's scroll view is taken
		// out of the layout.
		assertEquals(View.GONE, main.findViewById(R.id.main_scrollview).getVisibility());

		main.findViewById(R.id.btn_close).performClick();

		// Closing the guide takes its views out of the hierarchy rather than only hiding them.
		assertNull(main.findViewById(R.id.btn_close));
		assertTrue(main.findViewById(R.id.main_about).isEnabled());
		assertTrue(main.findViewById(R.id.main_home).isEnabled());
		assertFalse(main.getSharedPreferences("first", Context.MODE_PRIVATE).getBoolean("first", true));
		// The first activity is torn down completely, so the second launch is a new activity that
		// must take its guide state from the stored preference.
		controller.pause().stop().destroy();

		Activity again = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertNull(again.findViewById(R.id.btn_close));
		again.findViewById(R.id.main_about).performClick();
		assertEquals(TallarexAbout.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		again.findViewById(R.id.main_home).performClick();
		assertEquals(HomePage.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// Going home also finishes the main screen.
		assertTrue(again.isFinishing());
	}
}
