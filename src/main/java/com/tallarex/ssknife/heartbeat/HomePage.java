/*
 * Home screen of a launcher for a set of separately installed tool apps, each shown as a tile made
 * of a layout holding a non-clickable icon button. At creation the screen binds every view, marks
 * the icons of tools already installed, and wires one click handler per tile. A tile click stores
 * the tool's package name in packstr. It then either opens the tool's activity by explicit
 * component and closes this screen, or calls dialog. dialog offers the store entry through a
 * market: URI in Chinese locales and through a Google Play web link elsewhere. onResume and
 * onPause report the session to the analytics agent.
 */
package com.tallarex.ssknife.heartbeat;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomePage extends TallarexActivity {

	ScrollView scrollView1;
	/**
	 * Each tool has one layout tile and one icon button; the layout receives the clicks and the
	 * button only shows whether the tool is installed.
	 */
	LinearLayout torchlayout, compasslayout, gradienterlayout, picturelayout,
			heavyverticallayout, rulerlayout, magnifierlayout, highlayout,
			alarmlayout, noiselayout, heartlayout, protractorlayout;
	Button torchbtn, compassbtn, gradienterbtn, picturebtn, heavyverticalbtn,
			rulerbtn, magnifierbtn, highbtn, alarmbtn, noisebtn, heartbtn,
			protractorbtn, uiabout;
	/**
	 * Holds this activity itself; isAvailable and inspect receive it to reach the PackageManager.
	 */
	Context mcontext;
	/**
	 * Package name of the tile clicked last. Each tile handler writes it before its install check,
	 * and the positive button of dialog reads it later in Chinese locales, so it names the tool
	 * whose dialog is open only as long as no other tile was clicked in between.
	 */
	String packstr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, otherwise every lookup returns
		// null.
		setContentView(R.layout.activity_homepage);
		// 获取上下文
		mcontext = this;
		// 滑动软件列表
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);

		// 声明布局
		torchlayout = (LinearLayout) findViewById(R.id.torchlayout);
		compasslayout = (LinearLayout) findViewById(R.id.compasslayout);
		gradienterlayout = (LinearLayout) findViewById(R.id.gradienterlayout);
		picturelayout = (LinearLayout) findViewById(R.id.picturelayout);
		heavyverticallayout = (LinearLayout) findViewById(R.id.heavyverticallayout);
		rulerlayout = (LinearLayout) findViewById(R.id.rulerlayout);
		magnifierlayout = (LinearLayout) findViewById(R.id.magnifierlayout);
		highlayout = (LinearLayout) findViewById(R.id.highlayout);
		alarmlayout = (LinearLayout) findViewById(R.id.alarmlayout);
		noiselayout = (LinearLayout) findViewById(R.id.noiselayout);
		heartlayout = (LinearLayout) findViewById(R.id.heartlayout);
		protractorlayout = (LinearLayout) findViewById(R.id.protractorlayout);
		// 声明按键
		torchbtn = (Button) findViewById(R.id.torchbtn);
		compassbtn = (Button) findViewById(R.id.compassbtn);
		gradienterbtn = (Button) findViewById(R.id.gradienterbtn);
		picturebtn = (Button) findViewById(R.id.picturebtn);
		heavyverticalbtn = (Button) findViewById(R.id.heavyverticalbtn);
		rulerbtn = (Button) findViewById(R.id.rulerbtn);
		magnifierbtn = (Button) findViewById(R.id.magnifierbtn);
		highbtn = (Button) findViewById(R.id.highbtn);
		alarmbtn = (Button) findViewById(R.id.alarmbtn);
		noisebtn = (Button) findViewById(R.id.noisebtn);
		heartbtn = (Button) findViewById(R.id.heartbtn);
		// Every button must be bound before inspect runs just below, since inspect sets
		// backgrounds on them and would throw on a null field.
		protractorbtn = (Button) findViewById(R.id.protractorbtn);

		// 判断软件是否已安装
		inspect();

		//About页面
		uiabout = (Button) findViewById(R.id.uiabout);
		// Opens the About screen without finishing this one, so Back from About returns here.
		uiabout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(HomePage.this, TallarexAbout.class);
				startActivity(it);
			}
		});
		// Swaps the About button between pressed and normal images by hand: pressed on
		// ACTION_DOWN, normal on ACTION_UP or ACTION_CANCEL, so a drag off the button still
		// restores it.
		uiabout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					uiabout.setBackgroundResource(R.drawable.btn_about_s);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					uiabout.setBackgroundResource(R.drawable.btn_about_n);
					break;
				}
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs and the click listener above still fires.
				return false;
			}
		});

		// 闪光灯
		torchbtn.setClickable(false);
		// The icon button is made non-clickable so a tap on it is not consumed and reaches this
		// enclosing layout; the whole tile, icon included, is handled here. Every tile below
		// repeats this pattern with its own package and activity names.
		torchlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the tile background to bgswitch as click feedback; nothing in this
				// handler resets it, also when the dialog path is taken.
				torchlayout.setBackgroundResource(R.drawable.bgswitch);
				// Written to the shared field rather than a local, because dialog's positive
				// button reads packstr when it builds the market link in Chinese locales.
				packstr = "com.tallarex.ssknife.torch";
				if (isAvailable(mcontext, packstr)) {
					// Sets the same installed icon that inspect applies to this button.
					torchbtn.setBackgroundResource(R.drawable.sdt_icon_down);

					Intent i = new Intent();
					// An explicit component names both the package and its activity class, so the
					// launch goes straight to that activity; if no such activity is installed,
					// startActivity throws ActivityNotFoundException.
					ComponentName cn = new ComponentName(
							"com.tallarex.ssknife.torch",
							"com.tallarex.ssknife.torch.TorchActivity");
					i.setComponent(cn);
					// A negative request code means no result is delivered back to this activity,
					// so this acts as a plain start.
					startActivityForResult(i, -1);
					// Closes the home screen once the tool is launched, removing it from the back
					// stack.
					finish();
				} else {
					// The localized tool name fills the dialog message; the second argument
					// matches the suffix of the package checked above.
					String str = getString(R.string.torch);
					dialog(str, "torch");

				}
			}
		});

		// 指南针
		compassbtn.setClickable(false);
		compasslayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				compasslayout.setBackgroundResource(R.drawable.bgswitch);
				packstr = "com.tallarex.ssknife.compass";
				if (isAvailable(mcontext, packstr)) {

					Intent i = new Intent();
					ComponentName cn = new ComponentName(
							"com.tallarex.ssknife.compass",
							"com.tallarex.ssknife.compass.CompassActivity");
					i.setComponent(cn);
					startActivityForResult(i, -1);
					finish();
				} else {
					String str = getString(R.string.compass);
					dialog(str, "compass");

				}
			}
		});

		// 水平仪
		gradienterbtn.setClickable(false);
		gradienterlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gradienterlayout.setBackgroundResource(R.drawable.bgswitch);
				packstr = "com.tallarex.ssknife.gradienter";
				if (isAvailable(mcontext, packstr)) {

					Intent i = new Intent();
					ComponentName cn = new ComponentName(
							"com.tallarex.ssknife.gradienter",
							"com.tallarex.ssknife.gradienter.GradienterActivity");
					i.setComponent(cn);
					startActivityForResult(i, -1);
					finish();
				} else {
					String str = getString(R.string.gradienter);
					dialog(str, "gradienter");

				}
			}
		});

		// 照片转素描
		picturebtn.setClickable(false);
		picturelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picturelayout.setBackgroundResource(R.drawable.bgswitch);
				packstr = "com.tallarex.ssknife.handlepaint";
				if (isAvailable(mcontext, packstr)) {

					Intent i = new Intent();
					ComponentName cn = new ComponentName(
							"com.tallarex.ssknife.handlepaint",
							"com.tallarex.ssknife.handlepaint.HandlePaintActivity");
					i.setComponent(cn);
					startActivityForResult(i, -1);
					finish();
				} else {
					String str = getString(R.string.handingpaint);
					dialog(str, "handlepaint");

				}
			}
		});

		// 铅垂线
		heavyverticalbtn.setClickable(false);
		heavyverticallayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				heavyverticallayout.setBackgroundResource(R.drawable.bgswitch);
				packstr = "com.tallarex.ssknife.heavyvertical";
				if (isAvailable(mcontext, packstr)) {

					Intent i = new Intent();
					ComponentName cn = new ComponentName(
							"com.tallarex.ssknife.heavyvertical",
							"com.tallarex.ssknife.heavyvertical.HeavyverticalActivity");
					i.setComponent(cn);
					startActivityForResult(i, -1);
					finish();
				} else {
					String str = getString(R.string.heavyvertical);
					dialog(str, "heavyvertical");

				}
			}
		});

		// 触屏尺子
		rulerbtn.setClickable(false);
		rulerlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rulerlayout.setBackgroundResource(R.drawable.bgswitch);
				packstr = "com.tallarex.ssknife.ruler";
				if (isAvailable(mcontext, packstr)) {

					Intent i = new Intent();
					ComponentName cn = new ComponentName(
							"com.tallarex.ssknife.ruler",
							"com.tallarex.ssknife.ruler.RulerActivity");
					i.setComponent(cn);
					startActivityForResult(i, -1);
					finish();
				} else {
					String str = getString(R.string.ruler);
					dialog(str, "ruler");

				}
			}
		});

		// 放大镜
		magnifierbtn.setClickable(false);
		magnifierlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				magnifierlayout.setBackgroundResource(R.drawable.bgswitch);
				packstr = "com.tallarex.ssknife.magnifier";
				if (isAvailable(mcontext, packstr)) {

					Intent i = new Intent();
					ComponentName cn = new ComponentName(
							"com.tallarex.ssknife.magnifier",
							"com.tallarex.ssknife.magnifier.MagnifierActivity");
					i.setComponent(cn);
					startActivityForResult(i, -1);
					finish();
				} else {
					String str = getString(R.string.mangnifier);
					dialog(str, "magnifier");

				}
			}
		});

		// 高度测量
		highbtn.setClickable(false);
		highlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				highlayout.setBackgroundResource(R.drawable.bgswitch);
				packstr = "com.tallarex.ssknife.high";
				if (isAvailable(mcontext, packstr)) {

					Intent i = new Intent();
					ComponentName cn = new ComponentName(
							"com.tallarex.ssknife.high",
							"com.tallarex.ssknife.high.FirstActivity");
					i.setComponent(cn);
					startActivityForResult(i, -1);
					finish();
				} else {
					String str = getString(R.string.high);
					dialog(str, "high");

				}
			}
		});

		// 闹钟
		alarmbtn.setClickable(false);
		alarmlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alarmlayout.setBackgroundResource(R.drawable.bgswitch);
				packstr = "com.tallarex.ssknife.alarm";
				if (isAvailable(mcontext, packstr)) {

					Intent i = new Intent();
					ComponentName cn = new ComponentName(
							"com.tallarex.ssknife.alarm",
							"com.tallarex.ssknife.alarm.AlarmActivity");
					i.setComponent(cn);
					startActivityForResult(i, -1);
					finish();
				} else {
					String str = getString(R.string.alarm);
					dialog(str, "alarm");

				}
			}
		});

		// 噪音测试
		noisebtn.setClickable(false);
		noiselayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noiselayout.setBackgroundResource(R.drawable.bgswitch);
				packstr = "com.tallarex.ssknife.noise";
				if (isAvailable(mcontext, packstr)) {

					Intent i = new Intent();
					ComponentName cn = new ComponentName(
							"com.tallarex.ssknife.noise",
							"com.tallarex.ssknife.noise.NoiseActivity");
					i.setComponent(cn);
					startActivityForResult(i, -1);
					finish();
				} else {
					String str = getString(R.string.noise);
					dialog(str, "noise");

				}
			}
		});

		// 心跳测量
		heartbtn.setClickable(false);
		heartlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				heartlayout.setBackgroundResource(R.drawable.bgswitch);
				packstr = "com.tallarex.ssknife.heartbeat";
				if (isAvailable(mcontext, packstr)) {

					Intent i = new Intent();
					ComponentName cn = new ComponentName(
							"com.tallarex.ssknife.heartbeat",
							"com.tallarex.ssknife.heartbeat.MainActivity");
					i.setComponent(cn);
					startActivityForResult(i, -1);
					finish();
				} else {
					String str = getString(R.string.heartbeat);
					dialog(str, "heartbeat");

				}
			}
		});

		// 量角器
		protractorbtn.setClickable(false);
		protractorlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				protractorlayout.setBackgroundResource(R.drawable.bgswitch);
				packstr = "com.tallarex.ssknife.protractor";
				if (isAvailable(mcontext, packstr)) {

					Intent i = new Intent();
					ComponentName cn = new ComponentName(
							"com.tallarex.ssknife.protractor",
							"com.tallarex.ssknife.protractor.ProtractorActivity");
					i.setComponent(cn);
					startActivityForResult(i, -1);
					finish();
				} else {
					String str = getString(R.string.protractor);
					dialog(str, "protractor");

				}
			}
		});

	}

	/**
	 * Back finishes the activity directly and returns false, reporting the key as not handled;
	 * every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Offers to fetch a missing tool. name is shown in the message. pic is appended to
	 * com.tallarex.ssknife. for the Play link, so "torch" gives com.tallarex.ssknife.torch.
	 */
	public void dialog(String name, String pic) {

		// The dialog has three buttons: positive opens the store entry for this tool, negative
		// opens the store entry of another package, and neutral only dismisses.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);

		String str1 = getString(R.string.message1);
		String str2 = getString(R.string.message2);
		String str3 = getString(R.string.message3);
		String str4 = getString(R.string.message4);
		String str5 = getString(R.string.message5);
		String str6 = getString(R.string.message6);
		// The message is str1, a space, the tool name, a space, then str2 and str3 joined with no
		// space between them.
		builder.setMessage(str1 + " " + name + " " + str2 + str3);
		builder.setTitle(str4);
		builder.setPositiveButton(str5, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Only the exact tags zh-CN and zh-TW from getLanguageEnv take the market branch;
				// plain zh, a zh locale for any other country, and every other language go to the
				// web link.
				String language = getLanguageEnv();
				if (language != null
						&& (language.trim().equals("zh-CN") || language.trim()
								.equals("zh-TW"))) {

					// Uses packstr, not pic, so the market link names the package of the tile
					// clicked last.
					Intent intent = getIntent(HomePage.this, packstr);
					// judge returns true when nothing can handle the market URI, and then nothing
					// is started and the button only closes the dialog.
					boolean flag = judge(HomePage.this, intent);
					if (!flag) {
						startActivity(intent);
					}

				} else {
					// Google Play
					Uri uri = Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ "com.tallarex.ssknife." + pic);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}

			}
		});

		builder.setNegativeButton(str6,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String language = getLanguageEnv();
						if (language != null
								&& (language.trim().equals("zh-CN") || language
										.trim().equals("zh-TW"))) {

							// This button targets a different package from the positive button. In
							// Chinese locales it is com.tallarex.android.knife.free, and elsewhere
							// com.tallarex.ssknife.all.
							Intent intent = getIntent(HomePage.this,
									"com.tallarex.android.knife.free");
							boolean flag = judge(HomePage.this, intent);
							if (!flag) {
								startActivity(intent);
							}

						} else {
							// Google Play
							Uri uri = Uri
									.parse("https://play.google.com/store/apps/details?id="
											+ "com.tallarex.ssknife.all");
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}

					}
				});

		builder.setNeutralButton("", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});

		// create builds the dialog from the settings above, so every button must be configured
		// before this call.
		builder.create().show();
	}

	// 判断该应用是否已安装
	private boolean isAvailable(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> pName = new ArrayList<String>();
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			// Copies every installed package name into a list and checks membership, so each call
			// queries the full installed set; inspect makes twelve such calls at startup. A null
			// list leaves pName empty and the result false.
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// Exact, case-sensitive match on the full package name.
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	// 判断相关软件是否已安装
	public void inspect() {
		// Only switches icons to their installed variant. Icons of missing tools keep what the
		// layout declares, and inspect runs only from onCreate, so nothing switches an icon back
		// while this screen is open.
		if (isAvailable(mcontext, "com.tallarex.ssknife.torch")) {
			torchbtn.setBackgroundResource(R.drawable.sdt_icon_down);
		}
		if (isAvailable(mcontext, "com.tallarex.ssknife.compass")) {
			compassbtn.setBackgroundResource(R.drawable.znz_icon_down);
		}
		if (isAvailable(mcontext, "com.tallarex.ssknife.gradienter")) {
			gradienterbtn.setBackgroundResource(R.drawable.spy_icon_down);
		}
		if (isAvailable(mcontext, "com.tallarex.ssknife.handlepaint")) {
			picturebtn.setBackgroundResource(R.drawable.gh_icon_down);
		}
		if (isAvailable(mcontext, "com.tallarex.ssknife.heavyvertical")) {
			heavyverticalbtn.setBackgroundResource(R.drawable.qc_icon_down);
		}
		if (isAvailable(mcontext, "com.tallarex.ssknife.ruler")) {
			rulerbtn.setBackgroundResource(R.drawable.zc_icon_down);
		}
		if (isAvailable(mcontext, "com.tallarex.ssknife.magnifier")) {
			magnifierbtn.setBackgroundResource(R.drawable.fdj_icon_down);
		}
		if (isAvailable(mcontext, "com.tallarex.ssknife.high")) {
			highbtn.setBackgroundResource(R.drawable.gdcl_icon_down);
		}
		if (isAvailable(mcontext, "com.tallarex.ssknife.alarm")) {
			alarmbtn.setBackgroundResource(R.drawable.jl_icon_down);
		}
		if (isAvailable(mcontext, "com.tallarex.ssknife.noise")) {
			noisebtn.setBackgroundResource(R.drawable.zycs_icon_down);
		}
		if (isAvailable(mcontext, "com.tallarex.ssknife.heartbeat")) {
			heartbtn.setBackgroundResource(R.drawable.xl_icon_down);
		}
		if (isAvailable(mcontext, "com.tallarex.ssknife.protractor")) {
			protractorbtn.setBackgroundResource(R.drawable.ljq_icon_down);
		}
	}

	// 获得操作系统的语言和国家
	private String getLanguageEnv() {

		// Reads the default locale at call time, so a locale change takes effect on the next
		// dialog click.
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();

		// Lowercased so the comparisons below match, since Locale reports country codes in upper
		// case, such as CN.
		String country = locale.getCountry().toLowerCase();
		// Only zh and pt get a region suffix, and only for the listed countries: zh with CN gives
		// zh-CN, zh with HK stays zh, en with US stays en.
		if ("zh".equals(language)) {
			if ("cn".equals(country)) {
				language = "zh-CN";
			} else if ("tw".equals(country)) {
				language = "zh-TW";
			}
		} else if ("pt".equals(language)) {
			if ("br".equals(country)) {
				language = "pt-BR";
			} else if ("pt".equals(country)) {
				language = "pt-PT";
			}
		}
		return language;
	}

	public static Intent getIntent(Context context, String url) {
		Uri uri = Uri.parse("market://details?id=" + url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		return it;
	}

	/**
	 * Opens any URI string with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets the call work from a
	 * context that is not an activity.
	 */
	public static void start(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	// 没有能处理该Intent的Activity时返回true
	public static boolean judge(Context context, Intent it) {
		// Only the number of matching activities is used, not their details.
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(it,
				PackageManager.GET_INTENT_FILTERS);
		// Callers start the intent only when this returns false, which avoids
		// ActivityNotFoundException when no app can view the URI.
		if (null == activities || activities.size() <= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Pairs with onPause to report each session to the analytics agent; both call the superclass
	 * first.
	 */
	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

}
