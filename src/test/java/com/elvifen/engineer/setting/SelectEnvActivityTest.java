/*
 * Picks the second environment on the environment screen and confirms it. The test then checks
 * that the choice is stored in PackageUtil.ENV, that the login token is cleared, and that the main
 * screen is started with the logout flag. That screen in turn sends the user to the login screen.
 */
package com.elvifen.engineer.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.activity.LoginActivity;
import com.elvifen.engineer.activity.MainTabActivity;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.util.PackageUtil;

@RunWith(RobolectricTestRunner.class)
public class SelectEnvActivityTest {

	/**
	 * ENV is static and survives into other tests in the same process, so it is set back to the
	 * first environment after each test.
	 */
	@After
	public void backToTheFirstEnv() {
		PackageUtil.updateEvn(0);
	}

	@Test
	public void savesTheChosenEnvThenLogsOutToTheLoginScreen() throws Exception {
		TestSupport.reset();
		TestSupport.loginSeededEngineer();
		SelectEnvActivity activity = Robolectric.buildActivity(SelectEnvActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.env_listview);
		// The list has no size until it is laid out, and without children getChildAt(1) would be
		// null.
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The selection takes effect only when the right-hand title button is clicked.
		activity.findViewById(R.id.btn_right).performClick();

		assertEquals(1, PackageUtil.ENV);
		// Changing environment logs out, so the token becomes empty.
		assertEquals("", LoginProfile.getLoginInfo(activity).getToken());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("logout", false));
		// MainTabActivity finishes in onCreate here, so Android takes it no further than that.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).create().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
