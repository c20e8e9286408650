package com.tallarex.ssknife.heartbeat;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import vendor.update.UpdateServer;

/**
 * About, the update check and the download, against the replacement of the update server
 * (manifest versionCode 10).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static final File SERVED = new File("stubs/update-server/heartbeat.apk");
	private File settings;
	private HttpsServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings = File.createTempFile("update-server", ".properties", SERVED.getParentFile().getAbsoluteFile());
		settings.deleteOnExit();
		latest(11);
		server = UpdateServer.start(443, settings, new File(System.getProperty("update.server.dir"), "server.p12"));
	}

	@After
	public void tearDown() {
		server.stop(0);
		settings.delete();
	}

	private void latest(int versionCode) throws IOException {
		try (FileWriter out = new FileWriter(settings)) {
			out.write("version.com.tallarex.ssknife.heartbeat=" + versionCode + "\ndescription=Steadier readings.\n"
					+ "file=" + SERVED.getName() + "\nbaiduSDK=on\ncallersdk=off\n");
		}
	}

	private TallarexAbout checkFromAbout() {
		TallarexAbout about = Robolectric.buildActivity(TallarexAbout.class).setup().get();
		about.findViewById(R.id.aboutupdate).performClick();
		return about;
	}

	private static String notificationTitle(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(UpdateDownloadService.DOWNLOAD_NOTIFICATION_ID);
		if (shown == null) {
			return "";
		}
		View view = shown.contentView.apply(context, new FrameLayout(context));
		return ((TextView) view.findViewById(R.id.notificationTitle)).getText().toString();
	}

	@Test
	public void aboutShowsTheVersionAndChecksOnUpdate() throws Exception {
		latest(10);
		TallarexAbout about = Robolectric.buildActivity(TallarexAbout.class).setup().get();
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.appversion)).getText().toString());
		TextView update = (TextView) about.findViewById(R.id.aboutupdate);
		update.performClick();
		assertEquals(about.getString(R.string.updating), update.getText().toString());
		assertTrue(Pulse.await(() -> update.getText().toString().equals(about.getString(R.string.update))));
		about.findViewById(R.id.abouthome).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedToTheInstaller() throws Exception {
		checkFromAbout();
		assertTrue(Pulse.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && Utils.getBaiduSDK(app)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Steadier readings.", shadowOf(dialog).getMessage().toString());
		assertFalse(Utils.getCallerSDK(app));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent start;
		do {
			start = shadowOf(app).getNextStartedService();
		} while (start.getExtras() == null);
		Robolectric.buildService(UpdateDownloadService.class, start).create().startCommand(0, 1);

		assertTrue(Pulse.await(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File saved = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), SERVED.getName()).getAbsolutePath(), saved.getAbsolutePath());
		assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void mainScreenChecksByItselfOnceADay() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(Pulse.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(Pulse.await(1500, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
	}

	@Test
	public void sameVersionIsTheNewest() throws Exception {
		latest(10);
		checkFromAbout();
		assertTrue(Pulse.await(() -> ShadowToast.showedToast(app.getString(R.string.tallarex_current_newest))));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noNetworkOrNoStorageStopsTheCheck() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		checkFromAbout();
		assertTrue(Pulse.await(() -> ShadowToast.showedToast(app.getString(R.string.tallarex_update_Err_Knife))));

		shadowOf(cm).setActiveNetworkInfo(connected);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		checkFromAbout();
		assertTrue(Pulse.await(() -> ShadowToast.showedToast(app.getString(R.string.tallarex_update_Err_Update))));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedDownloadsShowTheErrorAndStop() throws Exception {
		server.createContext("/unsized.apk", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[4096]);
			exchange.close();
		});
		server.createContext("/cut.apk", exchange -> {
			exchange.sendResponseHeaders(200, 8192);
			exchange.getResponseBody().write(new byte[4096]);
			exchange.close();
		});
		String error = app.getString(R.string.tallarex_update) + ":Heart Rate" + app.getString(R.string.tallarex_update_Error);
		// Refused (nothing listens on port 1, a new address, so no kept-alive connection is
		// reused), sent without its length, and cut short.
		for (String page : new String[] {"https://update.vendor.example:1/" + SERVED.getName(),
				"https://update.vendor.example/unsized.apk", "https://update.vendor.example/cut.apk"}) {
			app.getSystemService(NotificationManager.class).cancelAll();
			Intent start = new Intent(app, UpdateDownloadService.class).putExtra("sProductDisplayName", "Heart Rate")
					.putExtra("sWebPage", page);
			UpdateDownloadService service = Robolectric.buildService(UpdateDownloadService.class, start).create().startCommand(0, 1).get();
			assertTrue(page, Pulse.await(() -> error.equals(notificationTitle(service))));
			assertTrue(page, shadowOf(service).isStoppedBySelf());
			// No progress refresh is left to write over the error.
			ShadowLooper.idleMainLooper(3, SECONDS);
			assertEquals(page, error, notificationTitle(service));
		}
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void startWithoutExtrasStops() {
		UpdateDownloadService service = Robolectric.buildService(UpdateDownloadService.class, new Intent()).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
