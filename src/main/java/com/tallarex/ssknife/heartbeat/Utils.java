/*
 * Static helpers that keep small flags, sleep times and start timestamps in four private
 * preference files ("addata", "uptime", "event" and "key"), and scan the running services for
 * fixed class names. Each preference setter writes one key with commit(), which writes
 * synchronously; its result is ignored. The getter for the same file and key returns a default
 * when nothing was stored: most defaults are false or 0, but "wotuisdk" and "isjieku" default to
 * true. Getters and setters share state only through these files. The rest sends a status bar
 * color broadcast, kills a named service's process, reads a stream into a string and tests for a
 * Chinese locale.
 */
package com.tallarex.ssknife.heartbeat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class Utils {

	/**
	 * Action and extra keys of the broadcast built by setStatusBarColor; a receiver reads the two
	 * colors under TAG_SB_BGCOLOR and TAG_SB_FORECOLOR.
	 */
	public static String ACTION_SET_SB_COLOR = "com.zte.mifavorlauncher.support.SET_SB_COLOR";
	public static String TAG_SB_FORECOLOR = "foreColor";
	public static String TAG_SB_BGCOLOR = "bgColor";

	/**
	 * Packs both colors as int extras into an implicit broadcast; when context is null the intent
	 * is built but never sent, and no error is raised.
	 */
	public static void setStatusBarColor(Context context, int bgColor, int foreColor) {
		Intent intent = new Intent();
		intent.setAction(ACTION_SET_SB_COLOR);
		intent.putExtra(TAG_SB_BGCOLOR, bgColor);
		intent.putExtra(TAG_SB_FORECOLOR, foreColor);
		if (context != null)
			context.sendBroadcast(intent);
	}

	/**
	 * 赋值百度SDK的弹出数据
	 * 
	 * @param context
	 * 
	 * @param type
	 */
	public static void setBaiduSDK(Context context, boolean type) {
		// Stores the flag under its key in "addata"; the matching getter below returns false until
		// this has run once.
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("baidusdk", type);
		editor.commit();
	}

	/**
	 * 获取百度SDK的配置
	 */
	public static Boolean getBaiduSDK(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		// The primitive false default is boxed into a Boolean, so this getter never returns null.
		Boolean type = preferences.getBoolean("baidusdk", false);
		return type;
	}

	/**
	 * 赋值ZZSDK的弹出数据
	 * 
	 * @param context
	 * 
	 * @param type
	 */
	public static void setZZSDK(Context context, boolean type) {
		// Same pattern as the flag above with its own key in "addata"; an unset value reads as
		// false.
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("zzsdk", type);
		editor.commit();
	}

	/**
	 * 获取zzsdk的配置
	 */
	public static Boolean getZZSDK(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		Boolean type = preferences.getBoolean("zzsdk", false);
		return type;
	}

	/**
	 * 赋值CallerSDK的弹出数据
	 * 
	 * @param context
	 * 
	 * @param type
	 */
	public static void setCallerSDK(Context context, boolean type) {
		// Third boolean in "addata" with the same write pattern; getCallerSDK also reads false
		// until this is called.
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("callersdk", type);
		editor.commit();
	}

	/**
	 * 获取CallerSDK的配置
	 */
	public static Boolean getCallerSDK(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		Boolean type = preferences.getBoolean("callersdk", false);
		return type;
	}

	/**
	 * 设置指自睡眠时间
	 */
	public static void setZZSleepTime(Context context, Long type) {
		// Unboxing the Long argument for putLong throws a NullPointerException when null is
		// passed, before anything is written.
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("zzsleeptime", type);
		editor.commit();
	}

	/**
	 * 获取睡眠时间
	 */
	public static Long getZZSleepTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		// Returns 0 when no sleep time has been stored; the primitive result is boxed, so the
		// return is never null.
		Long time = preferences.getLong("zzsleeptime", 0);
		return time;
	}

	/**
	 * 是否是中文环境
	 */
	public static boolean isZh(Context context) {
		// getLanguage gives only the language code, so zh-CN and zh-TW both yield "zh" and return
		// true, while "en" returns false.
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * 设置指自程序最后启动时间
	 */
	public static void setZZLastStartTime(Context context, long type) {
		// Unlike the sleep time, this takes a primitive long, so null cannot reach putLong;
		// getZZLastStartTime returns 0 until the first write.
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("zzlaststart", type);
		editor.commit();
	}

	/**
	 * 获取指自程序最后启动时间
	 */
	public static long getZZLastStartTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		return preferences.getLong("zzlaststart", 0);
	}

	/**
	 * 设置我推广告的配置
	 */
	public static void setWotuiSDK(Context context, boolean type) {
		// Paired with getWotuiSDK, whose default is true, so this setting counts as on until false
		// is written here.
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("wotuisdk", type);
		editor.commit();
	}

	/**
	 * 获取我推广告的配置
	 */
	public static Boolean getWotuiSDK(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		Boolean type = preferences.getBoolean("wotuisdk", true);
		return type;
	}

	/**
	 * 设置我推的睡眠时间
	 */
	public static void setWotuiSleepTime(Context context, Long type) {
		// As with setZZSleepTime, a null Long fails on unboxing before the editor commits.
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("wotuisleeptime", type);
		editor.commit();
	}

	/**
	 * 获取我推的睡眠时间
	 */
	public static Long getWotuiSleepTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		Long time = preferences.getLong("wotuisleeptime", 0);
		return time;
	}

	/**
	 * 设置我推广告最后启动时间
	 */
	public static void setWotuiLastStartTime(Context context, long type) {
		// Stored under "wotuilaststart"; getWotuiLastStartTime reads it back as 0 until the first
		// write.
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("wotuilaststart", type);
		editor.commit();
	}

	/**
	 * 获取我推的最后启动时间
	 */
	public static long getWotuiLastStartTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		return preferences.getLong("wotuilaststart", 0);
	}

	/**
	 * 判断ZZ服务是否开启
	 *
	 * @param context
	 * @return boolean
	 */
	public static boolean isZZWorked(Context context) {
		// Asks for up to Integer.MAX_VALUE entries and returns true at the first whose class name
		// equals the fixed string. The package name is not compared, so a class of that name in
		// any package counts. An empty list gives false.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().equals("com.yat.shell.YTService")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 杀死指定service所在的运行进程。
	 *
	 * @param context
	 * @param serviceName
	 *            service的全类名
	 * @param packageName
	 *            要杀死的Service所在的包名。
	 */
	public static void killServiceRunningProcess(Context context, String serviceName, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Names are compared case-insensitively, and only the first matching service's process is
		// killed. A null serviceName or packageName throws a NullPointerException.
		for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equalsIgnoreCase(service.service.getClassName())
					&& packageName.equalsIgnoreCase(service.service.getPackageName())) {
				int pid = service.pid;// 获取我要杀死的服务所在的进程ID
				android.os.Process.killProcess(pid);
				break;// 找到后就不再遍历其他服务
			}
		}
	}

	/**
	 * 存储是否弹出过电话监听的dialog
	 *
	 * @param context
	 */
	public static void setCallshown(Context context, boolean b) {

		// Boolean under "calldialogshow" in "addata"; getCallshown reads false until true is
		// written here.
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("calldialogshow", b);
		editor.commit();
	}

	/**
	 * 获取是否弹出过电话监听的dialog
	 *
	 * @param context
	 */
	public static boolean getCallshown(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		return preferences.getBoolean("calldialogshow", false);
	}

	/**
	 * 获取最后接酷启动时间
	 */
	public static long getJiekuLastStartTime(Context context) {
		// Reads the same "jklaststart" key that setJiekuLastStartTime writes below; both strings
		// must stay identical for the pair to share a value.
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		return preferences.getLong("jklaststart", 0);
	}

	/**
	 * 存储接酷睡眠时间
	 */
	public static void setJiekuSleepTime(Context context, long type) {
		// Key "jksleep" pairs with getJiekuSleepTime, which defaults to 0; the argument is a
		// primitive long, so no unboxing failure can occur here.
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("jksleep", type);
		editor.commit();
	}

	/**
	 * 获取接酷睡眠时间
	 */
	public static long getJiekuSleepTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		return preferences.getLong("jksleep", 0);
	}

	/**
	 * 存储接酷最后启动时间
	 */
	public static void setJiekuLastStartTime(Context context, long type) {
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("jklaststart", type);
		editor.commit();
	}

	/**
	 * 赋值接酷开关
	 * 
	 * @param context
	 * 
	 * @param isjieku
	 */
	public static void setIsJieKu(Context context, boolean isjieku) {
		// Paired with getIsJieKu, which defaults to true, so the switch counts as on until false
		// is stored.
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isjieku", isjieku);
		editor.commit();
	}

	/**
	 * 获取接酷开关
	 */
	public static boolean getIsJieKu(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("addata", Context.MODE_PRIVATE);
		boolean type = preferences.getBoolean("isjieku", true);
		return type;
	}

	/**
	 * 判断主service是否开启
	 *
	 * @param context
	 * @return boolean
	 */
	public static boolean isServiceWorked(Context context) {
		// Same scan as isZZWorked with a different fixed class name; only the class name is
		// matched, and an empty list returns false.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName()
					.equals("com.tallarex.android.cmcc.uu.bg.Service_Main")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断本程序的service是否开启
	 *
	 * @param context
	 * @return boolean
	 */
	public static boolean ismyServiceWorked(Context context) {
		// Matches one fixed class name only; returns false when no running entry has it.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName()
					.equals("com.tallarex.ssknife.gradienter.SSService")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取开机之后主程序service启动的时间
	 *
	 * @param context
	 */
	public static long getServicecounttime(Context context) {
		// The "uptime" file holds three longs under "mainservice", "wotui" and "jieku"; each
		// getter returns 0 for a missing key.
		SharedPreferences preferences = context.getSharedPreferences("uptime", Context.MODE_PRIVATE);
		return preferences.getLong("mainservice", 0);
	}

	/**
	 * 更新主service开机之后的启动时间
	 *
	 * @param context
	 */
	public static void setServicecounttime(Context context, long time) {

		// Overwrites the stored value rather than adding to it, so the caller passes the full
		// value each time.
		SharedPreferences preferences = context.getSharedPreferences("uptime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("mainservice", time);
		editor.commit();
	}

	/**
	 * 获取开机之后我推的启动时间
	 *
	 * @param context
	 */
	public static long getWotuicounttime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("uptime", Context.MODE_PRIVATE);
		return preferences.getLong("wotui", 0);
	}

	/**
	 * 更新我推服务开机之后的启动时间
	 *
	 * @param context
	 */
	public static void setWotuicounttime(Context context, long time) {

		// Same overwrite as setServicecounttime, under the "wotui" key of "uptime".
		SharedPreferences preferences = context.getSharedPreferences("uptime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("wotui", time);
		editor.commit();
	}

	/**
	 * 获取开机之后接酷的启动时间
	 *
	 * @param context
	 */
	public static long getjiekucounttime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("uptime", Context.MODE_PRIVATE);
		return preferences.getLong("jieku", 0);
	}

	/**
	 * 更新接酷开机之后的启动时间
	 *
	 * @param context
	 */
	public static void setjiekucounttime(Context context, long time) {

		// Same overwrite under the "jieku" key of "uptime"; getjiekucounttime reads it with 0 as
		// default.
		SharedPreferences preferences = context.getSharedPreferences("uptime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("jieku", time);
		editor.commit();
	}

	/**
	 * 判断我推的推送服务是否开启
	 *
	 * @param context
	 * @return boolean
	 */
	public static boolean iswotuiworked(Context context) {
		// Third fixed-name scan; entries are checked in list order and the loop exits at the first
		// match.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName()
					.equals("com.unicom.push.shell.UnicomPushService")) {
				return true;
			}
		}
		return false;
	}

	public static String inputStream2String(InputStream is) {
		// Uses the platform default charset. readLine strips line endings, so lines are joined
		// with no separator: "a\nb" becomes "ab".
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		try {
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			// On IOException the trace is printed and the text read before the failure is still
			// returned.
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * 赋值主service事件标记
	 *
	 * @param context
	 * 
	 * @param servicemain
	 */
	public static void setServicemainEvent(Context context, boolean servicemain) {
		// The "event" file holds three independent booleans, "servicemain", "wotui" and "jieku",
		// each false until its setter writes true. They live in a different file from the
		// same-named longs in "uptime", so they do not collide.
		SharedPreferences preferences = context.getSharedPreferences("event", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("servicemain", servicemain);
		editor.commit();
	}

	/**
	 * 获取主service事件标记
	 */
	public static boolean getServicemainEvent(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("event", Context.MODE_PRIVATE);
		boolean type = preferences.getBoolean("servicemain", false);
		return type;
	}
	/**
	 * 赋值我推事件标记
	 *
	 * @param context
	 * 
	 * @param wotui
	 */
	public static void setWotuiEvent(Context context, boolean wotui) {
		// Same pattern as setServicemainEvent for the "wotui" boolean of "event".
		SharedPreferences preferences = context.getSharedPreferences("event", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("wotui", wotui);
		editor.commit();
	}

	/**
	 * 获取我推事件标记
	 */
	public static boolean getWotuiEvent(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("event", Context.MODE_PRIVATE);
		boolean type = preferences.getBoolean("wotui", false);
		return type;
	}
	/**
	 * 赋值接酷事件标记
	 * @param context
	 * @param jieku
	 */
	public static void setJiekuEvent(Context context, boolean jieku) {
		// Same pattern for the "jieku" boolean of "event"; getJiekuEvent reads false until this
		// runs.
		SharedPreferences preferences = context.getSharedPreferences("event", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("jieku", jieku);
		editor.commit();
	}

	/**
	 * 获取接酷事件标记
	 */
	public static boolean getJiekuEvent(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("event", Context.MODE_PRIVATE);
		boolean type = preferences.getBoolean("jieku", false);
		return type;
	}
	/**
	 * 赋值是否按home
	 *
	 * @param context
	 *
	 * @param home
	 */
	public static void setHome(Context context, boolean home) {
		// The "home" flag in the "key" file is written by TallarexActivity on every resume and leave
		// hint.
		SharedPreferences preferences = context.getSharedPreferences("key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("home", home);
		editor.commit();
	}

	/**
	 * 获取是否按home
	 */
	public static boolean getHome(Context context) {
		// Returns true only if the last write was true, which in TallarexActivity happens on a
		// leave hint and is undone by the next resume; never written reads false.
		SharedPreferences preferences = context.getSharedPreferences("key", Context.MODE_PRIVATE);
		boolean type = preferences.getBoolean("home", false);
		return type;
	}
}
