/*
 * Fills the three password fields of the change-password screen and clicks submit, then checks
 * both sides: the stub server's stored password and the one kept in the local login profile. A
 * matching change finishes the screen. A mismatch is refused locally, and a wrong old password is
 * refused by the server.
 */
package com.elvifen.engineer.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.local.LoginProfile;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

	private StubServer server;
	private ChangePwdActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		TestSupport.loginSeededEngineer();
		activity = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
	}

	/**
	 * Sets all three fields before the click, so the cases differ only in the values passed.
	 */
	private void submit(String oldPwd, String newPwd, String commitPwd) {
		((EditText) activity.findViewById(R.id.old_pwd)).setText(oldPwd);
		((EditText) activity.findViewById(R.id.new_pwd)).setText(newPwd);
		((EditText) activity.findViewById(R.id.commit_pwd)).setText(commitPwd);
		activity.findViewById(R.id.submit_new_pwd).performClick();
	}

	private String serverPassword() throws Exception {
		return server.engineer(TestSupport.ENGINEER_PHONE).getString("password");
	}

	@Test
	public void changesThePasswordAndSavesItInTheSession() throws Exception {
		// Finishing the screen is the only success signal, so the test waits for it before reading
		// either password.
		submit(TestSupport.ENGINEER_PASSWORD, "xyz789", "xyz789");
		TestSupport.waitFor("the change", new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals("xyz789", serverPassword());
		// The local profile is updated as well, not just the server.
		assertEquals("xyz789", LoginProfile.getLoginInfo(activity).getPassword());
	}

	@Test
	public void refusesANewPasswordThatItsConfirmationDiffers() throws Exception {
		submit(TestSupport.ENGINEER_PASSWORD, "xyz789", "xyz788");
		// The toast is checked at once, with no wait, because the mismatch is caught before any
		// request; the next line confirms that no request was made.
		assertEquals("前后两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		assertFalse(server.lastRequest.containsKey("changePassword"));
	}

	@Test
	public void showsTheServersRefusalOfAWrongOldPassword() throws Exception {
		submit("wrong1", "xyz789", "xyz789");
		TestSupport.waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "原密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The screen stays open, and both copies keep the seeded password.
		assertFalse(activity.isFinishing());
		assertEquals(TestSupport.ENGINEER_PASSWORD, serverPassword());
		assertEquals(TestSupport.ENGINEER_PASSWORD, LoginProfile.getLoginInfo(activity).getPassword());
	}
}
