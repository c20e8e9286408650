/*
 * Shows an about screen with the installed version name, a button that closes the screen, and an
 * update button. The update button relabels itself, starts an update through UpdateModel and then
 * starts UpdateDownloadService. A touch listener swaps that button's background between pressed
 * and normal drawables. The analytics agent is told of each resume and pause.
 */
package com.tallarex.ssknife.heartbeat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于页面
 */
public class TallarexAbout extends Activity {

	private  TextView appversion;

	private String curVersion;

	Button abouthome;
	/**
	 * Static, so update checks can reset its label; it holds the button of the most recently
	 * created about screen until that screen is destroyed.
	 */
	public static Button aboutupdate;
	public Boolean ischeck = true;
	private boolean isabout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_tallarex);

		//获取版本号
		try {
			// If the lookup throws, the trace is printed and curVersion keeps its null value,
			// which the concatenation below turns into the text "null".
			curVersion = getPackageManager().getPackageInfo(getPackageName(),  0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		isabout = getIntent().getBooleanExtra("isabout", false);
		appversion = (TextView) findViewById(R.id.appversion);
		appversion.setText("V"+curVersion);
		abouthome = (Button) findViewById(R.id.abouthome);
		aboutupdate = (Button) findViewById(R.id.aboutupdate);
		abouthome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 更新
		aboutupdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is recolored and relabeled before the update is started; nothing in
				// this listener restores the label afterwards.
				aboutupdate.setTextColor(Color.parseColor("#3ea6df"));
				aboutupdate.setText(getString(R.string.updating));
				UpdateModel update = new UpdateModel(TallarexAbout.this, TallarexAbout.this.getResources().getString(R.string.app_name), "SwissArmyKnife",true);
				update.update();
				startPushService();
			}
		});

		aboutupdate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						aboutupdate.setBackgroundResource(R.drawable.btn_s);
						break;
					case MotionEvent.ACTION_UP:
						aboutupdate.setBackgroundResource(R.drawable.btn_n);
						break;

				}
				// Returning false leaves the event unconsumed, so the click listener still
				// receives the tap and runs the update.
				return false;
			}
		});


	}
	private void startPushService() {
		Intent intent = new Intent(TallarexAbout.this, UpdateDownloadService.class);
		startService(intent);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static reference is cleared only while it still points to this screen's own button,
		// so destroying an older instance does not null the button of a newer one that replaced
		// it.
		if (aboutupdate == findViewById(R.id.aboutupdate)) {
			aboutupdate = null;
		}
	}

}
