/*
 * Tests the main tab screen: the tab set and default tab, and the delayed centerIndex fetch that
 * writes the local engineer row. It also covers the delayed location report, the version check
 * that offers an upgrade after the splash, and UpdateApkService downloading the package and
 * opening the installer. Timed delays are driven by idling the main looper, and server answers by
 * TestSupport.waitFor. startAndHideTheSplash joins the version check to LoadingActivity so the
 * dialog tests see the state after the splash.
 */
package com.elvifen.engineer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.db.DBAccesser;
import com.elvifen.engineer.fragment.CompeteFragment;
import com.elvifen.engineer.service.UpdateApkService;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	/**
	 * The application is used for system services and for inspecting the services, activities and
	 * broadcasts it started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.loginSeededEngineer();
		// the local engineer row outlives a test (DBAccesser is a singleton): only centerIndex may write it here
	}

	@Test
	public void showsThreeTabsWithCompeteFirstAndKeepsTheHeadPicture() throws Exception {
		final MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost host = (TabHost) activity.findViewById(android.R.id.tabhost);
		String[] menu = activity.getResources().getStringArray(R.array.main_menu);
		for (String tag : menu) {
			// Every entry of main_menu must be registered as a tab tag; the tag is also the
			// failure message.
			assertNotNull(tag, shadowOf(host).getSpecByTag(tag));
		}
		// The default tab is menu[1], the one holding CompeteFragment, not the first entry.
		assertEquals(menu[1], host.getCurrentTabTag());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag(menu[1]) instanceof CompeteFragment);
		// Each tab's indicator is a custom view whose textview shows the tag.
		View findTab = shadowOf(shadowOf(host).getSpecByTag(menu[0])).getIndicatorAsView();
		assertEquals(menu[0], ((TextView) findTab.findViewById(R.id.textview)).getText());

		// centerIndex is asked for 2 s after the start
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		// After the 2 s delay centerIndex has been sent; the answer is stored asynchronously, so
		// the test polls until the local row exists.
		TestSupport.waitFor("centerIndex", new Callable<Boolean>() {
			public Boolean call() {
				return DBAccesser.getInstance(activity).getUserInfo(TestSupport.ENGINEER_PHONE) != null;
			}
		});
		// The locally stored head picture must equal the headImage the server holds for the seeded
		// engineer.
		assertEquals(TestSupport.server().engineer(TestSupport.ENGINEER_PHONE).getString("headImage"),
				DBAccesser.getInstance(activity).getUserInfo(TestSupport.ENGINEER_PHONE).getHeadImage());
	}

	@Test
	public void reportsTheLocationFixToTheServer() throws Exception {
		Robolectric.buildActivity(MainTabActivity.class).setup();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(113.95);
		// Simulated on the network provider; the coordinates come back from the server as the
		// strings "22.54" and "113.95".
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// the fix is reported 2 s after it arrives
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		// The report is sent asynchronously after the 2 s delay, so the test polls lastRequest for
		// it before reading the stored location.
		TestSupport.waitFor("reportLngLat", new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.server().lastRequest.containsKey("reportLngLat");
			}
		});
		JSONObject location = TestSupport.server().engineer(TestSupport.ENGINEER_PHONE).getJSONObject("location");
		assertEquals("113.95", location.getString("lng"));
		assertEquals("22.54", location.getString("lat"));
	}

	@Test
	public void offersTheNewerVersionAfterTheSplashAndItsButtonStartsTheDownload() throws Exception {
		startAndHideTheSplash();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		// The dialog shows version 1.1, which the test takes from the server's version record.
		assertEquals("最新版本：1.1", ((TextView) dialog.findViewById(R.id.new_version)).getText().toString());

		dialog.findViewById(R.id.btn_upgrade).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateApkService.class.getName(), service.getComponent().getClassName());
		// The APK URL points at the server's /files path on whatever port it is listening on, so
		// the check builds it from port().
		assertEquals("http://127.0.0.1:" + TestSupport.server().port() + "/files/engineer-1.1.apk",
				service.getStringExtra("apk_url"));
	}

	@Test
	public void noDialogWhenTheServerHasNoNewerVersion() throws Exception {
		// Lowering serverVersionNum to 1 makes the check find no newer version, so no dialog
		// appears after the splash.
		TestSupport.server().data.getJSONObject("version").put("serverVersionNum", 1);
		startAndHideTheSplash();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void updateApkServiceDownloadsTheApkShowingProgressThenOpensTheInstaller() throws Exception {
		String url = "http://127.0.0.1:" + TestSupport.server().port() + "/files/engineer-1.1.apk";
		// create then startCommand with flags 0 and startId 1 runs the download as a started
		// service.
		Robolectric.buildService(UpdateApkService.class, new Intent().putExtra("apk_url", url)).create()
				.startCommand(0, 1);
		// The installer is started from the service's background work, so the test polls the
		// application's started activities.
		TestSupport.waitFor("the installer", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		// Only the first four bytes of the downloaded file are compared with the bytes the server
		// is expected to serve.
		assertArrayEquals(new byte[] { 'P', 'K', 5, 6 }, java.util.Arrays.copyOf(apk, 4));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's RemoteViews are inflated to read the percent text, which must reach
		// 100% once the download is done.
		View shown = shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, null);
		assertEquals("100%", ((TextView) shown.findViewById(R.id.progressPercent)).getText().toString());
	}

	/** Starts the main screen, waits for the version check's answer, then lets the splash it starts run out. */
	private void startAndHideTheSplash() throws Exception {
		final MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TestSupport.waitFor("checkNewVersion", new Callable<Boolean>() {
			public Boolean call() {
				// mCheckResponse, read by reflection, turning non-null is the sign the version
				// answer arrived; the splash intent is read only after this.
				return ReflectionHelpers.getField(activity, "mCheckResponse") != null;
			}
		});
		Intent splash = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), splash.getComponent().getClassName());
		// The splash is built from the captured intent so it gets any extras the main screen
		// passed.
		Robolectric.buildActivity(LoadingActivity.class, splash).setup();
		// 2500 ms is when LoadingActivityTest shows the splash finishes and broadcasts
		// LOADING_HIDE; the upgrade dialog is checked after that.
		shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
	}
}
