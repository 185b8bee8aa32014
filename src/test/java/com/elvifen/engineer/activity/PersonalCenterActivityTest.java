/*
 * Tests the personal center: the profile filled from centerIndex, links to the project and
 * settings screens, and sharing the invite code through a chooser. It also covers changing the
 * head picture through the picker and camera, or when the picker answers a recreated screen.
 * openCenter waits until the user name appears, the sign that centerIndex's answer was applied.
 * The head-picture tests end by checking the URL the server stores and the one sent with
 * changeHeadImage.
 */
package com.elvifen.engineer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.setting.SettingHeadPicActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		TestSupport.loginSeededEngineer();
	}

	private PersonalCenterActivity openCenter() throws Exception {
		final PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		final TextView name = (TextView) center.findViewById(R.id.txt_user_name);
		TestSupport.waitFor("centerIndex", new Callable<Boolean>() {
			public Boolean call() {
				// The name shown is the seeded engineer's, so it appearing means the profile
				// answer has been applied.
				return "陈工".equals(name.getText().toString());
			}
		});
		return center;
	}

	@Test
	public void showsTheProfileFromCenterIndexAndLinksToTheOtherScreens() throws Exception {
		PersonalCenterActivity center = openCenter();
		// Each comment count and its label share one TextView, separated by a newline; the wallet
		// shows two decimals while the transaction amount shows none.
		assertEquals("1\n好评", ((TextView) center.findViewById(R.id.good_comment)).getText().toString());
		assertEquals("0\n差评", ((TextView) center.findViewById(R.id.bad_comment)).getText().toString());
		assertEquals("1500", ((TextView) center.findViewById(R.id.txt_transaction_amount)).getText().toString());
		assertEquals("2500.00", ((TextView) center.findViewById(R.id.wallet_money)).getText().toString());

		center.findViewById(R.id.layout_experience).performClick();
		assertEquals(MyProjectActivity.class.getName(),
				shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		center.findViewById(R.id.layout_setting).performClick();
		// The settings screen is checked by class name as a string.
		assertEquals("com.elvifen.engineer.setting.SettingActivity",
				shadowOf(center).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sharesTheInvitationCode() throws Exception {
		PersonalCenterActivity center = openCenter();
		center.findViewById(R.id.layout_share).performClick();
		Intent open = shadowOf(center).getNextStartedActivity();
		// The share screen is built from the captured intent so it receives the extras holding the
		// invite code.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
		assertEquals("E1X9K", ((TextView) share.findViewById(R.id.txt_invite_code)).getText().toString());

		share.findViewById(R.id.share_to_friend).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT, and its text ends with
		// the invite code.
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("E1X9K"));
	}

	@Test
	public void changesTheHeadPictureThroughThePickerAndTheUpload() throws Exception {
		PersonalCenterActivity center = openCenter();
		center.findViewById(R.id.user_head_pic).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(SettingHeadPicActivity.class.getName(), pick.intent.getComponent().getClassName());

		// The picker is built from the captured intent so it receives the extras the center passed
		// it.
		SettingHeadPicActivity picker = Robolectric.buildActivity(SettingHeadPicActivity.class, pick.intent).setup().get();
		picker.findViewById(R.id.btn_take_picture).performClick();
		Intent camera = shadowOf(picker).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is written to the camera's EXTRA_OUTPUT path before the OK result; the
		// result data is null here.
		Pictures.write(output.getPath(), Pictures.PNG);
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The picker returns OK with reqCode 10008, the value the certification tests also send
		// when answering for the picker.
		assertEquals(10008, shadowOf(picker).getResultIntent().getIntExtra("reqCode", 0));

		// Handing the picker's result to the center starts the upload and then changeHeadImage,
		// whose success toast the wait below observes.
		shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		TestSupport.waitFor("changeHeadImage", new Callable<Boolean>() {
			public Boolean call() {
				return "修改个人头像成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		String url = server.engineer(TestSupport.ENGINEER_PHONE).getString("headImage");
		assertTrue(url.matches("http://127.0.0.1:\\d+/files/up.*"));
		// The uploaded file's URL is the one sent in changeHeadImage and the one the server
		// stores.
		assertEquals(url, server.lastRequest.get("changeHeadImage").getString("headImage"));
	}

	@Test
	public void changesTheHeadPictureWhenThePickerAnswersARecreatedScreen() throws Exception {
		ActivityController<PersonalCenterActivity> controller = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
		controller.get().findViewById(R.id.user_head_pic).performClick();
		Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// Recreation happens after the picker starts, so the new instance must still remember the
		// pending head-picture request and its image path.
		PersonalCenterActivity center = controller.recreate().get();
		Pictures.write(pick.getStringExtra("imgPath"), Pictures.PNG);
		// The queued intent belonged to the old instance, so the result goes straight to the
		// recreated one with request code 10007.
		shadowOf(center).callOnActivityResult(10007, Activity.RESULT_OK, new Intent().putExtra("reqCode", 10008));
		TestSupport.waitFor("changeHeadImage", new Callable<Boolean>() {
			public Boolean call() {
				return "修改个人头像成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(server.engineer(TestSupport.ENGINEER_PHONE).getString("headImage").matches("http://127.0.0.1:\\d+/files/up.*"));
	}
}
