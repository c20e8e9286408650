package com.tallarex.ssknife.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The result screen. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

	/** A tap on the panel's top strip, above its button and list. */
	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 5, 0));
	}

	@Test
	public void showsTheRateChartScaleAndPanel() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		List<Integer> latest = new ArrayList<Integer>();
		for (int dpm = 60; dpm < 72; dpm++) {
			db.insert(new TestResult(dpm, "10:00", "2026-12-16"));
			if (dpm >= 62) {
				latest.add(dpm);
			}
		}
		ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("beat", 72)).setup().get();

		assertEquals("072", ((TextView) screen.findViewById(R.id.result_resultTxt)).getText().toString());
		assertEquals(latest, Pulse.field(screen, ResultActivity.class, "showList"));
		LineView scale = (LineView) Pulse.field(screen, ResultActivity.class, "mLineView");
		assertEquals(72, Pulse.field(scale, LineView.class, "result"));

		View panel = screen.findViewById(R.id.result_datall);
		View chart = (View) Pulse.field(screen, ResultActivity.class, "mChartView");
		assertEquals(DensityUtils.dp2px(screen, 575), ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin);
		assertEquals(View.VISIBLE, chart.getVisibility());
		tap(panel);
		assertEquals(DensityUtils.dp2px(screen, 350), ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin);
		assertEquals(View.GONE, chart.getVisibility());
		tap(panel);
		assertEquals(DensityUtils.dp2px(screen, 575), ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin);
		assertEquals(View.VISIBLE, chart.getVisibility());
	}

	@Test
	public void buttonsOpenTheirScreens() {
		ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("beat", 72)).setup().get();
		screen.findViewById(R.id.result_about).performClick();
		assertEquals(TallarexAbout.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.btn_result).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("beat", 72)).setup().get();
		screen.findViewById(R.id.result_home).performClick();
		assertEquals(HomePage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
