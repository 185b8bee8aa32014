/*
 * Robolectric tests that drive the account screens through their real views. They check both the
 * screen's outcome and what StubServer recorded or stored. Each test starts from a reset server,
 * no local user row and an emptied login_info preferences file. Server replies arrive
 * asynchronously and are awaited with TestSupport.waitFor, while the validation tests read toasts
 * at once and then confirm that no request reached the server. One screen leads to the next by
 * building an activity from the intent its predecessor started.
 */
package com.elvifen.engineer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.local.LoginInfo;
import com.elvifen.engineer.local.LoginProfile;

import stubserver.StubServer;

/** Log in, register, find the password and read the agreement, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * The phone number registered as a new engineer.
	 */
	private static final String NEW_PHONE = "13900000002";

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.reset();
		// commit writes at once rather than in the background, so no earlier session is left when
		// the activity under test reads the preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().clear().commit();
	}

	@Test
	public void theLauncherWithoutASessionOpensTheLoginScreen() {
		// MainTabActivity finishes in onCreate here, so Android takes it no further than that.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).create().get();
		// The redirect is read from the shadow's record of started intents, and no LoginActivity
		// is actually built.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void logsInSavesTheSessionAndOpensTheMainScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_phone, TestSupport.ENGINEER_PHONE);
		type(login, R.id.user_pwd, TestSupport.ENGINEER_PASSWORD);
		// The click sends the login request off the main thread, so the outcome is awaited rather
		// than checked straight away.
		login.findViewById(R.id.btn_login).performClick();

		Intent next = waitForStart(login);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		LoginInfo saved = LoginProfile.getLoginInfo(login);
		assertEquals(TestSupport.ENGINEER_PHONE, saved.getPhone());
		assertEquals(TestSupport.ENGINEER_PASSWORD, saved.getPassword());
		// A token equal to the server's record shows the session was filled from the reply, not
		// from the form.
		assertEquals(server.engineer(TestSupport.ENGINEER_PHONE).getString("token"), saved.getToken());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_phone, TestSupport.ENGINEER_PHONE);
		type(login, R.id.user_pwd, "wrong1");
		login.findViewById(R.id.btn_login).performClick();

		waitForToast("手机号或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		// No session is saved, so the token keeps the empty value read from the preferences that
		// setUp cleared.
		assertEquals("", LoginProfile.getLoginInfo(login).getToken());
	}

	@Test
	public void registersWithAnSmsCodeAndIsLoggedIn() throws Exception {
		RegisterActivity reg = open(RegisterActivity.class, R.id.btn_register);
		type(reg, R.id.reg_phone_num, NEW_PHONE);
		TextView getCode = (TextView) reg.findViewById(R.id.btn_get_vcode);
		getCode.performClick();
		TestSupport.waitFor("the SMS code", new Callable<Boolean>() {
			public Boolean call() {
				return server.smsCode(NEW_PHONE) != null;
			}
		});
		// Type 0 marks a registration code request, while the find-password flow sends type 1.
		assertEquals("0", server.lastRequest.get("getSMSCode").getString("type"));
		assertFalse(getCode.isEnabled());
		// After the request the button is disabled and counts down from 60s; idling the looper
		// through one simulated second moves it to 59s.
		assertEquals("60s", getCode.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals("59s", getCode.getText().toString());

		type(reg, R.id.nickname, "新工程师");
		type(reg, R.id.reg_vcode, server.smsCode(NEW_PHONE));
		type(reg, R.id.reg_pwd, "pass123");
		// The agreement box has to be ticked before submitting, as
		// registerRefusesBadInputBeforeAnyRequest shows.
		reg.findViewById(R.id.img_checkbox).performClick();
		reg.findViewById(R.id.reg_submit).performClick();

		Intent next = waitForStart(reg);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		LoginInfo saved = LoginProfile.getLoginInfo(reg);
		assertEquals(NEW_PHONE, saved.getPhone());
		assertEquals("pass123", saved.getPassword());
		assertEquals(server.engineer(NEW_PHONE).getString("token"), saved.getToken());
		// The nickname is checked in the server's stored record, not only in the local session.
		assertEquals("新工程师", server.engineer(NEW_PHONE).getString("nickname"));
	}

	@Test
	public void findsThePasswordWithAnSmsCode() throws Exception {
		FindPwdActivity find = open(FindPwdActivity.class, R.id.btn_forget);
		type(find, R.id.user_phone, TestSupport.ENGINEER_PHONE);
		find.findViewById(R.id.txt_get_vcode).performClick();
		TestSupport.waitFor("the SMS code", new Callable<Boolean>() {
			public Boolean call() {
				return server.smsCode(TestSupport.ENGINEER_PHONE) != null;
			}
		});
		assertEquals("1", server.lastRequest.get("getSMSCode").getString("type"));

		type(find, R.id.vcode, server.smsCode(TestSupport.ENGINEER_PHONE));
		find.findViewById(R.id.btn_submit).performClick();

		Intent next = waitForStart(find);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Success rests on the return to the login screen and on the stored password no longer
		// being the seeded one.
		assertFalse(TestSupport.ENGINEER_PASSWORD.equals(server.engineer(TestSupport.ENGINEER_PHONE).getString("password")));
	}

	@Test
	public void theAgreementShowsProtocolTxt() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.lay_protocol).performClick();
		// The agreement screen is built from the intent the register screen started, so any extras
		// on that intent reach it.
		final EngineerProtocolActivity protocol = Robolectric
				.buildActivity(EngineerProtocolActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
		final TextView text = (TextView) protocol.findViewById(R.id.txt_show_protocol);
		TestSupport.waitFor("the agreement", new Callable<Boolean>() {
			public Boolean call() {
				return text.getText().length() > 0;
			}
		});
		StringBuilder expected = new StringBuilder();
		// The path is relative to the test's working directory, and a newline follows every line,
		// so the expected text always ends in one.
		for (String line : Files.readAllLines(new File("src/main/assets/protocol.txt").toPath())) {
			expected.append(line).append("\n");
		}
		assertEquals(expected.toString(), text.getText().toString());
		// The loading view must be hidden once the text has been shown.
		assertEquals(View.GONE, protocol.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void loginRefusesAnEmptyOrMalformedPhoneAndAnEmptyPasswordBeforeAnyRequest() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String[][] cases = { { "", "abc123", "手机号不能为空!" }, { TestSupport.ENGINEER_PHONE, "", "密码不能为空!" },
				{ "12345", "abc123", "您输入的手机号无效!" } };
		for (String[] c : cases) {
			type(login, R.id.user_phone, c[0]);
			type(login, R.id.user_pwd, c[1]);
			login.findViewById(R.id.btn_login).performClick();
			// Each toast is checked straight after its click, so this validation is expected to
			// happen synchronously and without a reply.
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// A short real sleep followed by an idle gives any request that did start time to reach
		// the server before its absence is checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(server.lastRequest.containsKey("login"));
	}

	@Test
	public void registerRefusesBadInputBeforeAnyRequest() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Seven digits are refused, so no code is requested and the button stays enabled with no
		// countdown.
		type(reg, R.id.reg_phone_num, "1380000");
		reg.findViewById(R.id.btn_get_vcode).performClick();
		assertEquals("您输入的手机号无效!", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.findViewById(R.id.btn_get_vcode).isEnabled());

		type(reg, R.id.nickname, "新工程师");
		type(reg, R.id.reg_vcode, "123456");
		type(reg, R.id.reg_pwd, "pass123");
		// The valid phone number goes in last, so the unticked agreement box is the only thing
		// left to fail.
		type(reg, R.id.reg_phone_num, NEW_PHONE);
		reg.findViewById(R.id.reg_submit).performClick();
		assertEquals("需要您同意《服务协议》才能继续!", ShadowToast.getTextOfLatestToast());

		reg.findViewById(R.id.img_checkbox).performClick();
		// Each later case fixes the previous problem and breaks one field, so the toast names that
		// field: first a 2-digit code, then a 5-character password.
		type(reg, R.id.reg_vcode, "12");
		reg.findViewById(R.id.reg_submit).performClick();
		assertEquals("您输入验证码无效!", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.reg_vcode, "123456");
		type(reg, R.id.reg_pwd, "12345");
		reg.findViewById(R.id.reg_submit).performClick();
		assertEquals("密码长度应为6-16位", ShadowToast.getTextOfLatestToast());

		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// An empty map means no endpoint was called at all, including getSMSCode.
		assertTrue(server.lastRequest.isEmpty());
	}

	/** Clicks the link on the login screen and starts the screen its intent names. */
	private static <T extends Activity> T open(Class<T> screen, int link) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(link).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// The intent's target is asserted before the screen is built from that same intent.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * setText fires the field's text watchers just as typing would.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static Intent waitForStart(final Activity activity) throws Exception {
		TestSupport.waitFor("the next screen", new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so getNextStartedActivity still returns it after
				// the wait.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void waitForToast(final String text) throws Exception {
		TestSupport.waitFor("the toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts, and the condition passes as soon as its text
				// matches.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
