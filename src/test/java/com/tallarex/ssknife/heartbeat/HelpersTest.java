/*
 * Runs each public helper once on the Robolectric application and checks what it leaves behind: a
 * sent broadcast, a returned string, a started activity, a scaled bitmap and a stored preference.
 */
package com.tallarex.ssknife.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The public helpers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void helpersWorkAsWritten() {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast is read back from the application's shadow; its action and
		// foreground-colour extra must match what was passed.
		Utils.setStatusBarColor(app, 0, Color.BLACK);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(Utils.ACTION_SET_SB_COLOR, sent.get(0).getAction());
		assertEquals(Color.BLACK, sent.get(0).getIntExtra(Utils.TAG_SB_FORECOLOR, 0));

		// Lines are joined without their line breaks, so "a\nb\n" gives "ab".
		assertEquals("ab", Utils.inputStream2String(new ByteArrayInputStream("a\nb\n".getBytes(StandardCharsets.UTF_8))));

		HomePage.start(app, "https://example.org/");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("https://example.org/", started.getDataString());
		// The activity is started from the application rather than an activity, so the intent
		// needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Scaling ignores the source's proportions: 40 x 20 becomes exactly 10 x 30.
		Bitmap scaled = UpdateModel.changeBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 10, 30);
		assertEquals(10, scaled.getWidth());
		assertEquals(30, scaled.getHeight());
		// No CHANNEL meta-data: "unknown", kept for the next call.
		UpdateModel update = new UpdateModel(app, "Heart Rate", "SwissArmyKnife", false);
		assertEquals("unknown", update.getChannelCode(app));
		assertEquals("unknown", app.getSharedPreferences("MarketChannel", 0).getString("MarketChannel", ""));
	}
}
