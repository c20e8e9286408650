/*
 * Logs MobclickAgent events chosen by the "sdk1", "sdk2" and "sdk3" intent extras, each counted
 * only when it equals its fixed value, and then closes without showing anything.
 */
package com.tallarex.ssknife.heartbeat;

import android.os.Bundle;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class TransitionStaticsActivity extends TallarexActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sdk1 = getIntent().getStringExtra("sdk1");
		String sdk2 = getIntent().getStringExtra("sdk2");
		String sdk3 = getIntent().getStringExtra("sdk3");
		Log.e("tj", "sdk1" + sdk1 + sdk2 + sdk3);
		if (sdk1 != null && sdk1.equals("servicemain")) {
			Log.e("tj", "event main");
			MobclickAgent.onEvent(this, "servicemain");
		}

		if (sdk2 != null && sdk2.equals("wotui")) {
			Log.e("tj", "event wotui");
			MobclickAgent.onEvent(this, "wotuiservice");
		}

		if (sdk3 != null && sdk3.equals("jieku")) {
			Log.e("tj", "event jieku");
			MobclickAgent.onEvent(this, "jieku");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
		// Finishing here comes after the analytics session starts, so onPause still runs and
		// closes it.
		finish();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
