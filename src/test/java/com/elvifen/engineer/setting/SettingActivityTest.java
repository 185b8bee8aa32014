/*
 * Covers the settings screen's four actions with the seeded engineer logged in: clearing the image
 * cache, logging out, checking for a new version and opening the about page. Dialogs are driven
 * through ShadowDialog's latest dialog, and started activities or services are read from the
 * shadows. Each click is therefore followed by a check of what it launched, and asynchronous work
 * is awaited with TestSupport.waitFor.
 */
package com.elvifen.engineer.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.activity.LoginActivity;
import com.elvifen.engineer.activity.MainTabActivity;
import com.elvifen.engineer.local.LoginInfo;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.service.UpdateApkService;
import com.nostra13.universalimageloader.utils.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private SettingActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.loginSeededEngineer();
	}

	/**
	 * Builds the screen and keeps it in the field that text reads from, so text works only after
	 * open.
	 */
	private SettingActivity open() {
		return activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void clearsTheCache() throws Exception {
		// The file sits in the image loader's cache directory, the one the screen measures and
		// clears.
		File cached = new File(StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), "big.jpg");
		RandomAccessFile file = new RandomAccessFile(cached, "rw");
		// 3 * 1024 * 1024 = 3,145,728 bytes, which the screen shows as 3M.
		file.setLength(3 * 1024 * 1024);
		file.close();
		open();
		// The size appears only after it has been computed, so the test polls for it.
		TestSupport.waitFor("the cache size", new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.txt_cache_size).equals("3M");
			}
		});
		activity.findViewById(R.id.lay_clear).performClick();
		// Clearing asks for confirmation first, and clear_ok accepts it.
		ShadowDialog.getLatestDialog().findViewById(R.id.clear_ok).performClick();
		TestSupport.waitFor("the cache cleared", new Callable<Boolean>() {
			public Boolean call() {
				return "清除缓存成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(cached.exists());
		// After clearing, the size text is empty rather than 0M.
		assertEquals("", text(R.id.txt_cache_size));
	}

	@Test
	public void logsOutToTheLoginScreen() throws Exception {
		// Gives the device a push alias, so that logout can be shown to clear it.
		JPushInterface.setAliasAndTags(RuntimeEnvironment.getApplication(), "engineer", null, null);
		// Logs into chat so that logout can be shown to log out of it; the callbacks are not
		// needed.
		EMChatManager.getInstance().login("eng_" + TestSupport.ENGINEER_PHONE, "pwd", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		assertTrue(DemoHXSDKHelper.getInstance().isLogined());
		open().findViewById(R.id.lay_logout).performClick();
		assertEquals("确定要退出登录吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.logout_content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.quit_ok).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("logout", false));
		LoginInfo info = LoginProfile.getLoginInfo(activity);
		assertEquals("", info.getToken());
		assertEquals("", info.getPassword());
		// sendMessage answers false when no device holds the alias, so this proves that logout
		// cleared it.
		assertFalse(JPushInterface.sendMessage("engineer", null, null, "", null));
		assertFalse(DemoHXSDKHelper.getInstance().isLogined());

		// MainTabActivity finishes in onCreate here, so Android takes it no further than that.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).create().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checksForANewVersionAndItsButtonStartsTheDownload() throws Exception {
		open().findViewById(R.id.lay_check_version).performClick();
		TestSupport.waitFor("the upgrade dialog", new Callable<Boolean>() {
			public Boolean call() {
				// Another dialog, or none, may be the latest before the answer comes, so the test
				// waits for one that holds the upgrade button.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade).performClick();
		// The download service is started on the application context, so it is read from the
		// application's shadow.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateApkService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionName() throws Exception {
		open().findViewById(R.id.lay_about).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		// The about page shows the version name with its label, here V1.0.
		assertEquals("当前版本：V1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}
}
