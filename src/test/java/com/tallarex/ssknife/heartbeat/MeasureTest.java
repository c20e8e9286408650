/*
 * Runs whole pulse measurements through the Pulse helper, which feeds the main screen fake camera
 * frames every 50 ms. It checks what the screen shows, what it saves through DBManager and which
 * rate it passes to ResultActivity. It also covers dark frames, the stop button, leaving the
 * screen and a camera that will not open. Tests that start a second measurement destroy the first
 * controller themselves, and close() tears down whichever one is current after each test.
 */
package com.tallarex.ssknife.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The pulse measurement and its rules: the app's clock follows the test's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tallarex.ssknife.heartbeat")
public class MeasureTest {
	/**
	 * Every test sets this, because close() uses it after each test.
	 */
	private Pulse pulse;

	@After
	public void close() {
		pulse.controller.pause().stop().destroy();
	}

	private String text(int id) {
		return ((TextView) pulse.main.findViewById(id)).getText().toString();
	}

	private static int rate(ListView list, int row) {
		// Builds a fresh row for the given position and parses its rate text as an int.
		return Integer.parseInt(((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.resultTxt1)).getText().toString());
	}

	@Test
	public void pulseOf72EndsOnTheResultScreenAndIsSaved() {
		pulse = new Pulse().start();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Pulse.camera().getParameters().getFlashMode());
		assertEquals(View.VISIBLE, pulse.main.findViewById(R.id.surfaceview).getVisibility());

		pulse.beat(72, 8000);
		ImageView heart = (ImageView) pulse.main.findViewById(R.id.heartImg);
		assertFalse(shadowOf(heart).getAnimations().isEmpty());
		assertEquals(R.drawable.img_heart_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
		// The rate is shown as three characters, so a rate from 50 to 99 carries a leading zero.
		assertEquals(3, text(R.id.resultTxt).length());
		int shown = Integer.parseInt(text(R.id.resultTxt));
		assertTrue(shown + "", shown >= 50 && shown <= 100);

		// The second 8 s passes the 15 s measurement, which ends the main screen and starts the
		// result screen.
		pulse.beat(72, 8000);
		assertTrue(pulse.main.isFinishing());
		Intent result = shadowOf(pulse.main).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		int beat = result.getIntExtra("beat", 0);
		assertTrue(beat + "", beat >= 50 && beat <= 100);
		List<TestResult> saved = new DBManager(pulse.main).query();
		assertEquals(1, saved.size());
		// The saved rate is the same one passed to the result screen.
		assertEquals(beat, saved.get(0).getDpm());
	}

	@Test
	public void twoMeasurementsAreListedNewestFirstAndCharted() {
		// Each run lasts 16 s, so it passes the 15 s end.
		pulse = new Pulse().start().beat(72, 16000);
		pulse.controller.pause().stop().destroy();
		pulse = new Pulse().start().beat(130, 16000);
		Intent result = shadowOf(pulse.main).getNextStartedActivity();
		ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();

		ListView list = (ListView) screen.findViewById(R.id.result_listview1);
		assertEquals(2, list.getAdapter().getCount());
		int newest = rate(list, 0);
		int older = rate(list, 1);
		// The bucket holding at least as many readings as the other two gives the result.
		assertTrue(newest + "", newest > 100);
		assertTrue(older + "", older >= 50 && older <= 100);
		assertEquals(newest, result.getIntExtra("beat", 0));
		// The chart data is kept oldest first, the reverse of the list.
		assertEquals(List.of(older, newest), Pulse.field(screen, ResultActivity.class, "showList"));

		pulse.controller.pause().stop().destroy();
		pulse = new Pulse();
		// A new main screen lists the same two rows, newest first.
		ListView history = (ListView) pulse.main.findViewById(R.id.mylistview);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals(newest, rate(history, 0));
	}

	@Test
	public void steadyFingerAfterAMeasurementGivesNoRateAndNoResult() {
		// At 110 bpm the last window holds two beats when the measurement ends.
		pulse = new Pulse().start().beat(110, 16000);
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
				shadowOf(pulse.main).getNextStartedActivity()).setup().get();
		result.findViewById(R.id.btn_result).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		pulse.controller.pause().stop().destroy();
		// Test again: room light restarts the window, so no beat of the last measurement is left.
		// No beats then make a rate under 30, which is thrown away, so the 15 s end with no readings.
		pulse = new Pulse().start();
		for (int i = 1; i < 8; i++) {
			// Together with the dark frame that start() sends, this makes eight dark frames, 400
			// ms of room light, before the finger covers the camera.
			pulse.frame(20);
		}
		// A bpm of 0 gives a constant luma of 205, and 16.5 s passes the 15 s end.
		pulse.beat(0, 16500);
		// With no readings the display stays at "000", the no-data toast shows, no result screen
		// starts and nothing new is saved, so only the first run's row remains.
		assertEquals("000", text(R.id.resultTxt));
		assertTrue(ShadowToast.showedToast(pulse.main.getString(R.string.nodata)));
		assertNull(shadowOf(pulse.main).getNextStartedActivity());
		assertEquals(1, new DBManager(pulse.main).query().size());
	}

	@Test
	public void darkFrameShowsTheHintAndRestartsTheCount() throws Exception {
		// Readings of about 90, then a lifted finger: the 15 s and the readings start again.
		pulse = new Pulse().start().beat(90, 10000);
		// send skips the 50 ms tick, so the dark frame arrives without moving the clock.
		pulse.send(20);
		// The hint shows until the next tick says "Measuring" again.
		assertTrue(Pulse.await(() -> text(R.id.toastTxt).equals(pulse.main.getString(R.string.toast_1))));
		// The reading is reset to "000" along with the hint.
		assertEquals("000", text(R.id.resultTxt));
		pulse.beat(60, 10000);
		// Ten seconds after the restart is short of 15 s, so the screen is still open; six more
		// seconds pass the end.
		assertFalse(pulse.main.isFinishing());
		pulse.beat(60, 6000);
		assertTrue(pulse.main.isFinishing());
		int beat = shadowOf(pulse.main).getNextStartedActivity().getIntExtra("beat", 0);
		// Only the 60 bpm readings count after the restart, so the result lands near 60 rather
		// than 90.
		assertTrue(beat + "", beat >= 50 && beat <= 65);
	}

	@Test
	public void stopReleasesTheCamera() {
		pulse = new Pulse().start().beat(72, 4000);
		Camera camera = Pulse.camera();
		// Tapping the control button during a measurement stops it.
		pulse.main.findViewById(R.id.btn_control).performClick();
		assertNull(Pulse.camera());
		assertFalse(shadowOf(camera).isPreviewing());
		assertEquals(View.GONE, pulse.main.findViewById(R.id.surfaceview).getVisibility());
		assertEquals(pulse.main.getString(R.string.start), text(R.id.btn_control));
		assertEquals("000", text(R.id.resultTxt));
		// Start again opens a new camera.
		pulse.main.findViewById(R.id.btn_control).performClick();
		// A new camera opens and previews, and the button shows the stop text again.
		assertTrue(shadowOf(Pulse.camera()).isPreviewing());
		assertEquals(pulse.main.getString(R.string.stop), text(R.id.btn_control));
	}

	@Test
	public void leavingTheScreenReleasesTheCameraAndComingBackMeasures() {
		pulse = new Pulse().start().beat(72, 4000);
		Camera camera = Pulse.camera();
		pulse.controller.pause().stop();
		// Pausing and stopping the screen releases the camera and clears the static field.
		assertTrue(shadowOf(camera).isReleased());
		assertNull(Pulse.camera());
		pulse.controller.restart().resume();
		// After resuming, start() taps Start again, and a full 16 s measurement runs to its end.
		pulse.start().beat(72, 16000);
		assertTrue(pulse.main.isFinishing());
	}

	/**
	 * Replaces Camera.open so that opening always throws, for the one test that enables this
	 * shadow.
	 */
	@Implements(Camera.class)
	public static class BrokenCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BrokenCamera.class)
	public void cameraThatWillNotOpenGivesItsMessage() throws Exception {
		pulse = new Pulse();
		pulse.main.findViewById(R.id.btn_control).performClick();
		// The failure toast is looked for while queued main-looper tasks run, and the button must
		// still offer Start.
		assertTrue(Pulse.await(() -> ShadowToast.showedToast(pulse.main.getString(R.string.toast_4))));
		assertEquals(pulse.main.getString(R.string.start), text(R.id.btn_control));
	}
}
