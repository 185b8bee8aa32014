/*
 * Exercises the certification screens: the three-state overview, the real-name form, the
 * skill-certificate list and add form, and the deposit payment. The helpers open a screen by
 * clicking a view and building the activity from the captured intent. They answer the image picker
 * by writing a PNG to the path the picker was given, and hand a finished screen's result back to
 * its caller. Tests check both the UI and the engineer record on the server, read through me().
 * setUp marks PayTask unpaid, which the deposit test relies on for its failure answer.
 */
package com.elvifen.engineer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.app.PayTask;
import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.setting.SettingHeadPicActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.StubServer;

/** Certification overview, real-name, skill certificates and the deposit, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		TestSupport.loginSeededEngineer();
		// Payment state is set again for every test, so the deposit test always sees the unpaid
		// answer regardless of earlier tests.
		PayTask.setPaid(false);
	}

	/**
	 * Returns the live record, so tests can change what the server reports by writing to it before
	 * building a screen, as the overview test does with nameAuthState.
	 */
	private JSONObject me() {
		return server.engineer(TestSupport.ENGINEER_PHONE);
	}

	private CertificationInfoActivity overview() throws Exception {
		final CertificationInfoActivity a = Robolectric.buildActivity(CertificationInfoActivity.class).setup().get();
		// rz3, the row the deposit test checks later, showing the uncertified label is taken as
		// the sign that authIndex's answer has been applied.
		TestSupport.waitFor("authIndex", text(a, R.id.rz3, "未认证"));
		return a;
	}

	/** Clicks the view, then opens the screen the click started for a result. */
	private static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
		// The click must start a screen for result, otherwise peekNextStartedActivityForResult has
		// nothing to return.
		from.findViewById(viewId).performClick();
		// Peek, not get, leaves the intent queued so handBack can take it later and pair it with
		// the result.
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		// Fails at once if the click started a different screen than the caller expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void handBack(Activity from, Activity finished) {
		// Takes the intent that open left queued, so each handBack must follow exactly one open
		// from the same screen.
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		// Delivers the finished screen's result code and result intent to the caller's
		// onActivityResult as if the system returned it.
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Clicks a photo slot and answers the image picker with a picked photo. */
	private static void pickPhoto(Activity activity, int slotId) throws Exception {
		activity.findViewById(slotId).performClick();
		// The slot click must start SettingHeadPicActivity for result; the assertion below fails
		// if any other screen was started.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SettingHeadPicActivity.class.getName(), pick.getComponent().getClassName());
		// The file is written before the result is delivered because the form reads the picture
		// from the imgPath it handed to the picker.
		Pictures.write(pick.getStringExtra("imgPath"), Pictures.PNG);
		// The result carries reqCode 10008, the same extra SettingHeadPicActivity returns after a
		// camera shot in PersonalCenterActivityTest.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("reqCode", 10008));
	}

	private static Callable<Boolean> text(final Activity a, final int id, final String expected) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Exact text equality; used as the waitFor condition after asynchronous requests.
				return expected.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		};
	}

	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	@Test
	public void overviewShowsTheThreeCertificationStates() throws Exception {
		// Setting nameAuthState to 2 before the screen is built makes rz1 show the certified
		// label, while rz2 and rz3 keep the values the server already holds.
		me().put("nameAuthState", 2);
		CertificationInfoActivity a = Robolectric.buildActivity(CertificationInfoActivity.class).setup().get();
		TestSupport.waitFor("authIndex", text(a, R.id.rz1, "已认证"));
		assertEquals("未通过", ((TextView) a.findViewById(R.id.rz2)).getText().toString());
		assertEquals("未认证", ((TextView) a.findViewById(R.id.rz3)).getText().toString());
	}

	@Test
	public void realNameSubmitsTheIdNumberAndThreePhotosThenIsReadOnly() throws Exception {
		CertificationInfoActivity overview = overview();
		RealnameCertification form = open(overview, R.id.real_name_auth, RealnameCertification.class);
		((EditText) form.findViewById(R.id.edt_engineer_name)).setText("陈工");
		((EditText) form.findViewById(R.id.edt_engineer_id)).setText("11010519491231002X");
		// One pick for each of the three slots; the server later holds exactly three files, one
		// per pick.
		pickPhoto(form, R.id.iv_front);
		pickPhoto(form, R.id.iv_behind);
		pickPhoto(form, R.id.iv_bareheaded);
		form.findViewById(R.id.btn_right).performClick();
		// The form finishes only after addNameAuth answers, so this wait also covers the three
		// uploads that precede it.
		TestSupport.waitFor("addNameAuth", finishing(form));

		// After the submit the server's state is 1, which the overview renders as the in-review
		// label once the result is handed back.
		assertEquals(1, me().getInt("nameAuthState"));
		JSONObject auth = me().getJSONObject("nameAuth");
		assertEquals("11010519491231002X", auth.getString("idNumber"));
		assertEquals(3, server.files.size());
		// Each image field holds the URL of an uploaded file, identified by the /files/ path.
		for (String image : new String[] { "image1", "image2", "image3" }) {
			assertTrue(auth.getString(image).contains("/files/"));
		}
		// The assertion right after relies on rz1 being updated by the time receiveResult returns,
		// with no further wait.
		handBack(overview, form);
		assertEquals("审核中", ((TextView) overview.findViewById(R.id.rz1)).getText().toString());

		// Submitted: the screen shows it read-only.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealnameCertification.class).putExtra("authState", 1);
		// The authState extra of 1 opens the form read-only; it then fetches the saved data with
		// getNameAuth, which the wait below observes through the id field.
		RealnameCertification shown = Robolectric.buildActivity(RealnameCertification.class, intent).setup().get();
		TestSupport.waitFor("getNameAuth", text(shown, R.id.edt_engineer_id, "11010519491231002X"));
		assertFalse(shown.findViewById(R.id.edt_engineer_name).isEnabled());
		assertFalse(shown.findViewById(R.id.iv_front).isEnabled());
		assertEquals(View.GONE, shown.findViewById(R.id.btn_right).getVisibility());
	}

	@Test
	public void malformedIdNumberIsRefusedBeforeAnyRequest() throws Exception {
		// Built directly, without the overview, because the rejection happens before any request
		// is made.
		RealnameCertification form = Robolectric.buildActivity(RealnameCertification.class).setup().get();
		((EditText) form.findViewById(R.id.edt_engineer_name)).setText("陈工");
		((EditText) form.findViewById(R.id.edt_engineer_id)).setText("110105194912310021");
		pickPhoto(form, R.id.iv_front);
		pickPhoto(form, R.id.iv_behind);
		pickPhoto(form, R.id.iv_bareheaded);
		// The id number differs from the accepted one only in its last character; the form refuses
		// it locally, so no file is uploaded and no addNameAuth request is recorded.
		form.findViewById(R.id.btn_right).performClick();

		assertEquals("您输入身份证号不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertTrue(server.files.isEmpty());
		assertNull(server.lastRequest.get("addNameAuth"));
	}

	@Test
	public void realNameRefusedByTheServerClosesTheProgressDialog() throws Exception {
		// With nameAuthState already 1, the server answers addNameAuth with the in-review message
		// shown as a toast instead of accepting the submit.
		me().put("nameAuthState", 1);
		RealnameCertification form = Robolectric.buildActivity(RealnameCertification.class).setup().get();
		((EditText) form.findViewById(R.id.edt_engineer_name)).setText("陈工");
		((EditText) form.findViewById(R.id.edt_engineer_id)).setText("11010519491231002X");
		pickPhoto(form, R.id.iv_front);
		pickPhoto(form, R.id.iv_behind);
		pickPhoto(form, R.id.iv_bareheaded);
		form.findViewById(R.id.btn_right).performClick();
		TestSupport.waitFor("addNameAuth", new Callable<Boolean>() {
			public Boolean call() {
				return "实名认证审核中".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// The latest dialog is the submit's progress dialog; it must be dismissed on the refusal
		// path, and the form must stay open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
	}

	@Test
	public void skillCertificatesAreListedAndOneIsAdded() throws Exception {
		CertificationInfoActivity overview = overview();
		SkillAuthListActivity list = open(overview, R.id.skills_auth, SkillAuthListActivity.class);
		final ListView listView = ((PullToRefreshListView) list.findViewById(R.id.base_listview)).getRefreshableView();
		// One certificate is listed before the add; the adapter count is polled because
		// getSkillAuthList answers asynchronously.
		TestSupport.waitFor("getSkillAuthList", new Callable<Boolean>() {
			public Boolean call() {
				return listView.getAdapter().getCount() == 1;
			}
		});

		// The list's right-hand button opens the add form for result, so the later handBack can
		// deliver it.
		AddSkillAuthActivity add = open(list, R.id.btn_right, AddSkillAuthActivity.class);
		((EditText) add.findViewById(R.id.certification_name)).setText("焊工证");
		pickPhoto(add, R.id.img_certification1);
		add.findViewById(R.id.btn_right).performClick();
		TestSupport.waitFor("addSkillAuth", finishing(add));

		JSONArray skills = me().getJSONArray("skills");
		// The new certificate is appended after the existing one, at index 1, with state 0 and an
		// uploaded image1 URL.
		assertEquals(2, skills.length());
		assertEquals("焊工证", skills.getJSONObject(1).getString("skillName"));
		assertEquals(0, skills.getJSONObject(1).getInt("state"));
		assertTrue(skills.getJSONObject(1).getString("image1").contains("/files/"));

		handBack(list, add);
		// Once the list receives the add form's result, its adapter holds both entries without a
		// new wait.
		assertEquals(2, listView.getAdapter().getCount());
		// Finishing the list sets the result that handBack then gives the overview, after which
		// rz2 shows the in-review label.
		list.finish();
		handBack(overview, list);
		assertEquals("审核中", ((TextView) overview.findViewById(R.id.rz2)).getText().toString());
	}

	@Test
	public void skillPhotoPickedWhileTheScreenIsRecreatedLandsInItsSlot() throws Exception {
		ActivityController<AddSkillAuthActivity> controller = Robolectric.buildActivity(AddSkillAuthActivity.class).setup();
		// Slot 2 is picked, then the screen is recreated before the picker answers, so the new
		// instance must still know which slot the pending picture belongs to.
		controller.get().findViewById(R.id.img_certification2).performClick();
		Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		AddSkillAuthActivity add = controller.recreate().get();
		Pictures.write(pick.getStringExtra("imgPath"), Pictures.PNG);
		// The queued intent belonged to the old instance, so the result goes straight to the
		// recreated one with request code 10007.
		shadowOf(add).callOnActivityResult(10007, Activity.RESULT_OK, new Intent().putExtra("reqCode", 10008));
		// img_delete2 becomes visible only once slot 2 holds a picture.
		assertEquals(View.VISIBLE, add.findViewById(R.id.img_delete2).getVisibility());

		((EditText) add.findViewById(R.id.certification_name)).setText("焊工证");
		add.findViewById(R.id.btn_right).performClick();
		TestSupport.waitFor("addSkillAuth", finishing(add));
		// The upload lands in image2, not image1, which proves the slot survived the recreation.
		assertTrue(me().getJSONArray("skills").getJSONObject(1).getString("image2").contains("/files/"));
	}

	@Test
	public void depositPaymentAnsweredUnpaidShowsFailureAndMarksNothingPaid() throws Exception {
		CertificationInfoActivity overview = overview();
		PayDepositActivity pay = open(overview, R.id.ensure_crash, PayDepositActivity.class);
		// Paying records one payment on the server; the answer is unpaid because setUp called
		// PayTask.setPaid(false).
		pay.findViewById(R.id.btn_pay).performClick();
		TestSupport.waitFor("the payment's answer", new Callable<Boolean>() {
			public Boolean call() {
				return "支付失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		assertEquals(1, me().getJSONArray("payments").length());
		// moneyAuthState stays 0, no PAY_SUCCESS broadcast is sent, and rz3 keeps the uncertified
		// label.
		assertEquals(0, me().getInt("moneyAuthState"));
		for (Intent sent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertFalse("com.elvifen.engineer.action.PAY_SUCCESS".equals(sent.getAction()));
		}
		assertEquals("未认证", ((TextView) overview.findViewById(R.id.rz3)).getText().toString());
		// The pay button is enabled again after the failure, so the user can retry.
		assertTrue(pay.findViewById(R.id.btn_pay).isEnabled());
	}
}
