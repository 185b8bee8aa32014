/*
 * Calls the location receiver directly with the check action, then confirms that it started the
 * reporting service and re-armed an alarm carrying the same action. The service is then run by
 * hand and fed a network fix through the LocationManager. The test waits until the stub server's
 * record of the engineer holds the reported coordinates.
 */
package com.elvifen.engineer.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.service.ReportLocationService;

@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest {

	@Test
	public void theCheckStartsTheServiceThatReportsTheFix() throws Exception {
		final StubServer server = TestSupport.reset();
		TestSupport.loginSeededEngineer();
		Application app = RuntimeEnvironment.getApplication();

		// The receiver is built and called directly, with no registration, so only onReceive's own
		// work is under test.
		new LocationReceiver().onReceive(app, new Intent("com.elvifen.engineer.action.CHECK_SERVICE"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ReportLocationService.class.getName(), started.getComponent().getClassName());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm's PendingIntent carries the same action, so each check schedules the next one.
		Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("com.elvifen.engineer.action.CHECK_SERVICE", alarm.getAction());

		// Robolectric does not run started services by itself; this creates the service with the
		// captured intent and delivers one start command.
		Robolectric.buildService(ReportLocationService.class, started).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(113.95);
		fix.setLatitude(22.54);
		fix.setTime(System.currentTimeMillis());
		// Listeners registered with the LocationManager receive this fix.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The report does not arrive synchronously, so the test polls until the server has seen a
		// reportLngLat request.
		TestSupport.waitFor("the report", new Callable<Boolean>() {
			public Boolean call() {
				return server.lastRequest.containsKey("reportLngLat");
			}
		});
		JSONObject location = server.engineer(TestSupport.ENGINEER_PHONE).getJSONObject("location");
		// The server keeps the coordinates as strings, 113.95 and 22.54, exactly as set.
		assertEquals("113.95", location.getString("lng"));
		assertEquals("22.54", location.getString("lat"));
	}
}
