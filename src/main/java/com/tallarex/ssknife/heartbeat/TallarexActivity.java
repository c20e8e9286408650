/*
 * Base activity that stores in preferences whether the user last left it by choice, such as
 * pressing Home; each resume clears the flag.
 */
package com.tallarex.ssknife.heartbeat;

import android.app.Activity;

/**
 * 记录是否按下home键的Activity
 */

public class TallarexActivity extends Activity {

	@Override
	protected void onResume() {
		Utils.setHome(TallarexActivity.this,false);
		super.onResume();
	}

	@Override
	protected void onUserLeaveHint() {
		Utils.setHome(TallarexActivity.this,true);
		super.onUserLeaveHint();
	}
}
