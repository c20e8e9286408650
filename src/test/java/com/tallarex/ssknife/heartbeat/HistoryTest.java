/*
 * Stores four results dated today, yesterday, 30 days back and 400 days back. It then reads the
 * rows built by the main screen's history list and by the result screen's list, and compares both
 * with the same expected labels.
 */
package com.tallarex.ssknife.heartbeat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Saved results on both screens, newest first, with their day labels. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private static String daysAgo(int days) {
		// The long literal keeps the product from overflowing: 400 days is 34,560,000,000 ms,
		// beyond int range.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	private static List<String> rows(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Asks the adapter for a fresh row each time, with no view to reuse, and joins its
			// rate, date and time texts with spaces.
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.resultTxt1)).getText() + " "
					+ ((TextView) row.findViewById(R.id.dateTxt)).getText() + " "
					+ ((TextView) row.findViewById(R.id.timeTxt)).getText());
		}
		return rows;
	}

	@Test
	public void resultsAreListedNewestFirstWithDayLabels() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// The results are inserted oldest first, so the query's newest-first order reverses them.
		db.insert(new TestResult(61, "06:30", daysAgo(400)));
		db.insert(new TestResult(62, "07:05", daysAgo(30)));
		db.insert(new TestResult(63, "21:40", daysAgo(1)));
		db.insert(new TestResult(64, "09:15", daysAgo(0)));
		// A date 30 days back is expected without its year; substring(5) drops the "yyyy-" prefix.
		List<String> expected = List.of("64 Today 09:15", "63 Yesterday 21:40",
				"62 " + daysAgo(30).substring(5) + " 07:05", "61 " + daysAgo(400) + " 06:30");

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(expected, rows(main, R.id.mylistview));

		// The result screen gets a beat extra, as it would after a measurement.
		Activity result = Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("beat", 64)).setup().get();
		assertEquals(expected, rows(result, R.id.result_listview1));
	}
}
