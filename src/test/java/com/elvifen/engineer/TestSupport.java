/*
 * Shared test helpers. One StubServer runs per JVM, and its address goes into the engineer.server
 * property and is applied through PackageUtil.updateEvn. The other helpers reset state between
 * tests, save a login session for the seeded engineer and poll the Robolectric main looper until
 * an asynchronous condition holds. updateEvn is called again after every change to that property
 * so the app's address follows it.
 */
package com.elvifen.engineer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Looper;

import com.elvifen.engineer.db.DBAccesser;
import com.elvifen.engineer.local.LoginInfo;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.util.PackageUtil;

import stubserver.StubServer;

/** The stand-in server for the tests, the seeded engineer's session, and waiting for the server's answers. */
public final class TestSupport {

	public static final String ENGINEER_PHONE = "13800000001";
	public static final String ENGINEER_PASSWORD = "abc123";

	private static StubServer server;

	/** Starts the stand-in server once per JVM on a free port and points the app at it. */
	public static StubServer server() {
		if (server == null) {
			// Port 0 asks for any free port, and port() reads back the one chosen.
			server = StubServer.start(0);
			System.setProperty("engineer.server", "http://127.0.0.1:" + server.port());
		}
		// Runs on every call, not only the first, so the app's address matches the current
		// property each time a test asks for the server.
		PackageUtil.updateEvn(PackageUtil.ENV);
		return server;
	}

	/** The server with its seeded state, and no local user row left by an earlier test (DBAccesser outlives them). */
	public static StubServer reset() {
		server().reset();
		DBAccesser.getInstance(RuntimeEnvironment.getApplication()).deleteUserInfo();
		return server;
	}

	/** Saves the seeded engineer's session as a login does. */
	public static void loginSeededEngineer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LoginInfo info = new LoginInfo();
		info.setPhone(ENGINEER_PHONE);
		info.setPassword(ENGINEER_PASSWORD);
		// The token is read from the server's record for this phone, so the saved session matches
		// what the server holds.
		info.setToken(server().engineer(ENGINEER_PHONE).getString("token"));
		info.setVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		info.setEnv(PackageUtil.ENV);
		LoginProfile.setLoginInfo(context, info);
	}

	/**
	 * Runs the step with the app pointed at a closed port, as when the network is down, waits for the condition,
	 * then points the app back at the server.
	 */
	public static void whileTheServerIsUnreachable(Runnable step, String what, Callable<Boolean> condition)
			throws Exception {
		// setProperty returns the previous value, which is kept so the finally block can restore
		// it. Nothing is expected to listen on port 1, so connections fail.
		String url = System.setProperty("engineer.server", "http://127.0.0.1:1");
		PackageUtil.updateEvn(PackageUtil.ENV);
		try {
			step.run();
			waitFor(what, condition);
		} finally {
			System.setProperty("engineer.server", url);
			PackageUtil.updateEvn(PackageUtil.ENV);
		}
	}

	/** Runs the main looper until the condition holds, as the server's answers arrive; fails after 15 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each pass runs the main looper's queued tasks, so replies posted back from
			// background threads are delivered before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that holds at the
			// deadline still passes; each retry sleeps 20 ms so background work can run.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
