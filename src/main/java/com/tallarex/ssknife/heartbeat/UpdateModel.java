/*
 * Asks a remote HTTPS endpoint whether a newer build exists and, when the reply carries download
 * data, offers the user a dialog that starts UpdateDownloadService. update() starts
 * CheckUpdateThread, which checks the URL, network, the once-a-day timer (skipped when isFinger is
 * true) and mounted external storage before checkUpdate builds the query and calls
 * SAXApi.getDataFromUrl and then getAdType. Results travel as message codes to mHandler, which
 * reacts on the thread that created the instance. The static sWebPage and sUpdateDetail are
 * written by the worker's JSON parse and read later by the dialog and startDownloading. mContext
 * must be an Activity, because preferences are read through Activity.getPreferences.
 */
package com.tallarex.ssknife.heartbeat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateModel
{
	private Context		mContext;
	
	private static Toast toast = null;
	
	/**
	 * Message codes for mHandler; the four values differ, so each switch case is reached only by
	 * its own code. MSG_SHOW_NO_SDKA_UPDATE is a final int with a constant initializer, which is
	 * why it can still serve as a case label.
	 */
	private static final int MSG_SHOW_NO_NET_UPDATE = 65539;
	public  static final int MSG_SHOW_UPDATE_CONFIRM_DIALOG = 65537;
	public  static final int MSG_SHOW_NO_UPDATE = 65538;
	private final int MSG_SHOW_NO_SDKA_UPDATE = 65540;
	
	/**
	 * Milliseconds in a day: 3600 * 24 * 1000 = 86,400,000, well inside int range, and widened to
	 * long when added in checkTime.
	 */
	private static final int DAY = 3600 * 24 * 1000;

	private static final String MARKET_CHANNEL = "marketchannel";
	private static final String PRODUCT_LABEL = "productlabel";
	private  static final String LAST_UPDATETIME = "lastUpdateTime";
	private static final String FIRST_INSTALL = "firstInstall";
	
	/**
	 * JVM-wide property names and a 3000 ms value that both network methods set before connecting.
	 */
	private static final String ConnectTimeout = "sun.net.client.defaultConnectTimeout";
	private static final String ReadTimeout = "sun.net.client.defaultReadTimeout";
	private static final String OUT_Time = "3000";

	private int			nDeviceWidth;
	private int 		nDeviceHeight;
	private int         curVersion;
	private long 		lastUpdateTime;
	private boolean     isFinger;
	private boolean     isFirstInstall;
	
	private static String  strLabel = "";
	private static String  strUpdate = "";
	private static String  strWebPage  = "";

	private static String  strUpdateDetail = "";
	private SharedPreferences mSharedPreferences;

	private static String sWebPage;
	private static String sUpdateDetail;
	
	private String sMarketChannel = "";
	private String sProductLabel = "";
	private String sUpdateConfirm = "";
	private String sUpdateUrl = "";
	
	private String sManufacture;
	private String sModel;
	private String sVersion;

	private String sProductDisplayName;
	private String sProductName;

	/**
	 * Shows a centred long toast only when isFinger is true. The static toast field is given its
	 * own Toast object, and this method never shows that object.
	 */
	private void showToastMsg(String pMessage)
	{
		if (isFinger)
		{
			Toast t = Toast.makeText(mContext, pMessage, Toast.LENGTH_LONG);
			toast = Toast.makeText(mContext, pMessage, Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}

	/**
	 * Logging goes through V, which writes at verbose level under a fixed tag.
	 */
	static class LogApi
	{
		private static final String TAG = "Vendor.Update";
		public static void V(String msg)
		{
			Log.v("1234", msg);
		}
	}
	
	/**
	 * Runs the gating steps in order; each failure posts one message code to mHandler and stops,
	 * so no network request is made unless every earlier check passes.
	 */
	class CheckUpdateThread extends Thread
	{
		@Override
		public void run()
		{
			LogApi.V("Vendor.update run");
			if( sUpdateUrl == null && sUpdateUrl.equalsIgnoreCase("") )
			{
				LogApi.V("error url for update");
				mHandler.sendEmptyMessage(MSG_SHOW_NO_UPDATE);
				return;
			}
			
			// Reading the channel here also caches it in preferences on first use (see
			// getMarketChannel).
			sMarketChannel = getMarketChannel();
			
			if ( !checkNet())
			{
				LogApi.V("No internet for update");
				mHandler.sendEmptyMessage(MSG_SHOW_NO_NET_UPDATE);
				return;
			}
			// Automatic checks run at most once a day; manual checks always run
			if ( !isFinger && !checkTime())
			{
				return;
			}
			
			// A failure here posts MSG_SHOW_NO_SDKA_UPDATE, whose toast is shown whatever the
			// value of isFinger.
			if ( !checkSDCard())
			{
				LogApi.V("Has no sdcard for update");
				mHandler.sendEmptyMessage(MSG_SHOW_NO_SDKA_UPDATE);
				return;
			} else
			{
				checkUpdate();
			}
		}
	}
	
	/**
	 * Created with the default constructor, so it handles messages on the looper of the thread
	 * that built this UpdateModel. Worker-thread results reach the UI through it.
	 */
	private Handler  mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_SHOW_UPDATE_CONFIRM_DIALOG:
				{
					showUpdateInfoDialog();
					break;
				}
				
				case MSG_SHOW_NO_UPDATE:
				{
					try {
						// Resets the label on the about screen's static view. Any exception from
						// it, such as a null view, is swallowed so that the toast below still
						// runs.
						TallarexAbout.aboutupdate.setText(mContext.getString(R.string.update));
					} catch (Exception e) {
						
					}
					if (isFinger) {
						ToastUtil.showMessage(mContext, mContext.getString(R.string.tallarex_current_newest), 500);//No Update
					}
					break;
				}
				
				case MSG_SHOW_NO_NET_UPDATE:
				{
					if (isFinger) {
						try {
							TallarexAbout.aboutupdate.setText(mContext.getString(R.string.update));
						} catch (Exception e) {
							
						}
						ToastUtil.showMessage(mContext, mContext.getString(R.string.tallarex_update_Err_Knife), 500);
					}
					break;
				}

				case MSG_SHOW_NO_SDKA_UPDATE:
					ToastUtil.showMessage(mContext, mContext.getString(R.string.tallarex_update_Err_Update), 500);
					break;
			}
		}
	};
	
	/**
	 * Runs on the worker thread. It gathers the version, device data and channel, then does the
	 * update query followed by the toggle query. The boolean compares the static strUpdate with
	 * "true", and the thread's run method ignores it.
	 */
	private boolean checkUpdate()
	{
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		nDeviceHeight = wm.getDefaultDisplay().getHeight();
		nDeviceWidth  = wm.getDefaultDisplay().getWidth();
		
		try {
			curVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// The cast throws ClassCastException if the context is not an Activity.
		mSharedPreferences = ((Activity) mContext).getPreferences(Activity.MODE_PRIVATE);
		sProductLabel = mSharedPreferences.getString(PRODUCT_LABEL,"");
		
		sManufacture = Build.MANUFACTURER.trim();
		sManufacture = sManufacture.replaceAll(" ", "");
		sModel       = Build.MODEL.trim();
		sVersion     = Build.VERSION.SDK;
		String sIMEI = ((TelephonyManager)(mContext.getSystemService(Context.TELEPHONY_SERVICE))).getDeviceId();
		String androidId = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String mId;
		// The id sent to the server is the telephony device id when non-empty, otherwise
		// ANDROID_ID. Prefixing "" turns a null ANDROID_ID into the text "null".
		if (!TextUtils.isEmpty(sIMEI)) {
		    mId = sIMEI;  
		}else{
			mId = androidId;
		}

		// For example, with versionCode 12 and channel "unknown" the query reads
		// ?package=com.tallarex.ssknife.heartbeat&version=12&channel=unknown&unionID=<id>. Note
		// that package is this class's Java package, not mContext.getPackageName().
		String url = sUpdateUrl + "?package=" + getClass().getPackage().getName() + "&version=" + curVersion + "&channel=" + getChannelCode(mContext) +"&unionID=" + mId;
		String typeurl ="https://update.vendor.example/api_toggle_sdk?package_name="+mContext.getPackageName()+"&version="+curVersion+"&os_version="+Build.VERSION.SDK;
		// If the update query throws, getAdType is skipped and MSG_SHOW_NO_NET_UPDATE is posted.
		try {
			SAXApi.getDataFromUrl(url, mHandler);
			getAdType(typeurl);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_SHOW_NO_NET_UPDATE);
		}
		
		if( strUpdate.equals("true") )
			return true;
		return false;
	}

	public interface CallBack
	{
		public void excute();
	}
	
	/**
	 * Returns the channel cached under MARKET_CHANNEL. When none is cached, it reads up to 512
	 * bytes of the asset channel.txt, removes newlines, splits on "=" and caches the second part:
	 * "channel=abc\n" yields "abc". An IOException, such as a missing asset, gives "unknown"
	 * without caching it.
	 */
	private String getMarketChannel()
	{
		String channel = "";
		try
		{
			SharedPreferences pref = ((Activity) mContext).getPreferences(Activity.MODE_PRIVATE);
			channel = pref.getString(MARKET_CHANNEL, "");
			if (channel == null || channel.equalsIgnoreCase(""))
			{
				InputStream is = mContext.getAssets().open("channel.txt");
				byte[] buffer = new byte[512];
				int length = is.read(buffer);
				is.close();
				if (length != -1)
				{
					String strBuffer = new String(buffer, 0, length);
					String sTemp = strBuffer.trim().replaceAll("\n", "");
					String[] stmp = sTemp.split("=");
					channel = stmp[1].trim();
					pref.edit().putString(MARKET_CHANNEL, channel).commit();
				} else
				{
					channel = "unknown";
				}
			}
		} catch (IOException e)
		{
			channel = "unknown";
		}
		
		return channel;
	}
	
	/**
	 * Runs on the handler's thread. A running download service suppresses a second dialog. The
	 * dialog cannot be cancelled by back press, and both buttons reset the about label; only the
	 * positive button starts the download.
	 */
	private void showUpdateInfoDialog()
	{
		if ( isDownloadServiceRunning() )
		{
			LogApi.V("Update app is downloading");
			return ;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.tallarex_update_available)
			   .setMessage(sUpdateDetail)
			   .setCancelable(false)
			   .setPositiveButton(mContext.getString(R.string.tallarex_update_strOK),new DialogInterface.OnClickListener()
			   {
				    public void onClick(DialogInterface dialog, int id)
				    {
				    	startDownloading();
				    	try {
				    		TallarexAbout.aboutupdate.setText(mContext.getString(R.string.update));
				    	} catch (Exception e) {
							
						}
				    }
			   })
			   .setNegativeButton(mContext.getString(R.string.tallarex_update_strCancel), new DialogInterface.OnClickListener()
			   {
				    public void onClick(DialogInterface dialog, int id)
				    {
				    	try {
				    		TallarexAbout.aboutupdate.setText(mContext.getString(R.string.update));
				    	} catch (Exception e) {
							
						}
				    }
			   });
			
				try
				{
					AlertDialog alert = builder.create();
					alert.show();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
	}
	
	/**
	 * Passes the display name and the download URL from the last parsed reply to the service under
	 * the keys "sProductDisplayName" and "sWebPage".
	 */
	private void startDownloading()
	{		
		Intent intent = new Intent(mContext, UpdateDownloadService.class);
		Bundle bundle = new Bundle(); 
        bundle.putString("sProductDisplayName", sProductDisplayName); 
        bundle.putString("sWebPage", sWebPage);
        intent.putExtras(bundle); 
		mContext.startService(intent);
		return ;
	}
	
	/**
	 * Scans every running service reported by ActivityManager and matches on the class name built
	 * from this class's Java package plus ".UpdateDownloadService".
	 */
	private boolean isDownloadServiceRunning()
	{
		String packageName = getClass().getPackage().getName();
		LogApi.V(packageName);
		ActivityManager manager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			LogApi.V(service.service.getClassName());
			if ((packageName + ".UpdateDownloadService").equals(service.service.getClassName()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Scales the bitmap by independent x and y factors. For example, 200x100 to 100x100 gives 0.5
	 * and 1.0, so the aspect ratio is not kept. The true flag requests filtering.
	 */
	public static Bitmap changeBitmap(Bitmap bitmap, int newWidth, int newHeight)
	{
		int orgWidth  = bitmap.getWidth();
		int orgHeight = bitmap.getHeight();
		
		float fScaleX = (float) newWidth / orgWidth;
		float fScaleY = (float) newHeight / orgHeight;
		
		Matrix matrix = new Matrix();
		matrix.postScale(fScaleX, fScaleY);
		
		return Bitmap.createBitmap(bitmap, 0, 0, orgWidth, orgHeight, matrix, true);
	}
	
	/**
	 * A missing timestamp defaults to now, so on its own it would never pass; the FIRST_INSTALL
	 * default of true is what lets the first check run. With a stored time T, a check at T+25h
	 * passes because T+24h < T+25h. The new time is saved before any network work, so a failed
	 * fetch still uses up that day's check.
	 */
	private boolean checkTime()
	{	
		SharedPreferences pref = ((Activity) mContext).getPreferences(Activity.MODE_PRIVATE);
		lastUpdateTime = pref.getLong(LAST_UPDATETIME, System.currentTimeMillis());
		Log.i("1234", lastUpdateTime+"lastupdatetime");
		isFirstInstall = pref.getBoolean(FIRST_INSTALL, true);
		if (isFirstInstall || lastUpdateTime + DAY < System.currentTimeMillis())
		{
			lastUpdateTime = System.currentTimeMillis();
			SharedPreferences.Editor editor = ((Activity) mContext).getPreferences(Activity.MODE_PRIVATE).edit();
			editor.putLong(LAST_UPDATETIME, lastUpdateTime);
			editor.putBoolean(FIRST_INSTALL, false);
			editor.commit();
			return true;
		}
		return false;
	}
	
	/**
	 * Fixes the update endpoint and the isFinger mode for this instance. The display name is later
	 * handed to the download service.
	 */
	public  UpdateModel( Context context, String productDisplayName, String productName, boolean isFinger)
	{
		mContext = context;
		sUpdateUrl = "https://update.vendor.example/api_update/index";
		this.isFinger = isFinger;
		sProductDisplayName = productDisplayName;
		sProductName = productName;
	}

	/**
	 * Each call starts a fresh thread, and nothing here prevents two checks from running at once.
	 */
	public void update()
	{
		CheckUpdateThread thread = new CheckUpdateThread();
		thread.start();
	}

	/**
	 * Returns false when there is no active network or when any exception occurs.
	 */
	private boolean checkNet()
	{
		boolean bResult = false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null)
			{
				bResult = info.isAvailable();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return bResult;
	} 
	
	/**
	 * True only for MEDIA_MOUNTED; a read-only mount or removed storage gives false.
	 */
	private boolean checkSDCard() { 
		boolean flag = false;
		String sdcard = Environment.MEDIA_MOUNTED;
		String state = Environment.getExternalStorageState(); 
		if (sdcard.equals(state)) { 
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	} 
	
	/**
	 * Uses a separate preferences file, opened in MODE_MULTI_PROCESS, falling back to the manifest
	 * meta-data. The fallback result is cached even when it is "unknown", so later lookups return
	 * the cached value and never read the meta-data again. Any exception yields "unknown".
	 */
	public String getChannelCode(Context context) {
        String strChannelCode = "";
        try {
        	SharedPreferences sharedPreferences = context.getSharedPreferences("MarketChannel", Context.MODE_MULTI_PROCESS);
        	strChannelCode = sharedPreferences.getString("MarketChannel", "");
        	if (strChannelCode == null || strChannelCode.equalsIgnoreCase("")) {
        		strChannelCode = getChannelCodeFromMeta(context);
        		sharedPreferences.edit().putString("MarketChannel", strChannelCode).commit();
        	}
        } catch (Exception e) {
            e.printStackTrace();
        	strChannelCode = "unknown";
        }

        return strChannelCode;
    }
	
	/**
     * 获取程序的渠道号
     */
    public static String getChannelCodeFromMeta(Context context) {
        String strChannelCode = getMetaData(context, "CHANNEL");

        if (null == strChannelCode) {
        	strChannelCode = "unknown";
        }

        return strChannelCode;
    }

    /**
     * Returns the toString of the application meta-data value for key. It returns "unknown" when
     * the key is absent or when the lookup throws, for example because the package has no
     * meta-data bundle.
     */
    private static String getMetaData(Context context, String key) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object metaData = appInfo.metaData.get(key);
            return null == metaData ? "unknown" : metaData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "unknown";
    }
    
	/**
	 * Encodes the text as UTF-8 form data and returns "" if the charset is rejected.
	 */
	private String UrlEncoder(String ret)
	{
		try
		{
			ret = URLEncoder.encode(ret, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			ret = "";
		}

		return ret;
	}
	/**
	 * Fetches the toggle JSON and stores two on/off flags through Utils; a flag is true only when
	 * its value is exactly "on". Each key has its own try, so a missing key throws from getString
	 * and leaves that flag untouched while the other is still applied. Body lines are joined with
	 * no separator.
	 */
	private void getAdType(String url) throws MalformedURLException,IOException, Exception{
		  URL typeurl = new URL(url);
	  	    HttpsURLConnection uc = (HttpsURLConnection) typeurl.openConnection();
					
	        System.setProperty(ConnectTimeout, OUT_Time);
	        System.setProperty(ReadTimeout, OUT_Time);
	        uc.connect();
	       
	        InputStream is = uc.getInputStream();
	        
	        String result = "";
	     
	 		try {
	 			BufferedReader reader = new BufferedReader(new InputStreamReader(
	 					is));
	 			String line = null;
	 			while ((line = reader.readLine()) != null) {
	 				result += line;
	 			}
	 		} catch (IOException e1) {
	 			e1.printStackTrace();
	 		}
	 		uc.disconnect();
	 		try {
				JSONObject jsonobject = new JSONObject(result);
				try {
					if(jsonobject.getString("baiduSDK").equals("on")){
						Utils.setBaiduSDK(mContext, true);
					}else{
						Utils.setBaiduSDK(mContext, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if(jsonobject.getString("callersdk").equals("on")){
						Utils.setCallerSDK(mContext, true);
					}else{
						Utils.setCallerSDK(mContext, false);
					}
				} catch (Exception e) {
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Performs the update query synchronously on the caller's thread. The reply must hold a "data"
	 * object with "download_url" and "des". Those are stored in the static fields before the
	 * confirm message is posted, so the handler sees them. A missing field or a body cut short by
	 * a read error fails the parse and posts MSG_SHOW_NO_UPDATE instead.
	 */
	static public class SAXApi
	{
		public static void getDataFromUrl(String url, Handler handler) throws MalformedURLException, IOException, Exception
		{
			URL newurl = new URL(url);
			
		    HttpsURLConnection uc = (HttpsURLConnection) newurl.openConnection();
					
	        System.setProperty(ConnectTimeout, OUT_Time);
	        System.setProperty(ReadTimeout, OUT_Time);
	        uc.connect();
	       
	        InputStream is = uc.getInputStream();
	        
	        String result = "";
	     
	 		try {
	 			BufferedReader reader = new BufferedReader(new InputStreamReader(
	 					is));
	 			String line = null;
	 			while ((line = reader.readLine()) != null) {
	 				result += line;
	 			}
	 			Log.i("1234", result);
	 		} catch (IOException e1) {
	 			e1.printStackTrace();
	 			
	 		}
	 		uc.disconnect();
	 		try {
				JSONObject info = new JSONObject(result);
				JSONObject data = info.getJSONObject("data");
				sWebPage = data.getString("download_url");
				sUpdateDetail = data.getString("des");
				Message msg = new Message();
				msg.what = MSG_SHOW_UPDATE_CONFIRM_DIALOG;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_SHOW_NO_UPDATE);
				return ;
			}
		}

	}
}
