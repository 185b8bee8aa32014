/*
 * Types into the feedback screen and posts it. A real suggestion is stored by the stub server and
 * the screen finishes. Blank text is refused with a toast before any request is made.
 */
package com.elvifen.engineer.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	private StubServer server;
	private FeedbackActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		TestSupport.loginSeededEngineer();
		activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
	}

	@Test
	public void sendsTheFeedback() throws Exception {
		((EditText) activity.findViewById(R.id.edt_suggestion)).setText("希望增加夜间模式");
		activity.findViewById(R.id.btn_post_suggestion).performClick();
		// Posting is asynchronous; finishing the screen is the signal that the server answered.
		TestSupport.waitFor("the feedback sent", new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// Exactly one entry is stored, holding the text as typed.
		JSONArray feedback = server.data.getJSONArray("feedback");
		assertEquals(1, feedback.length());
		assertEquals("希望增加夜间模式", feedback.getJSONObject(0).getString("content"));
	}

	@Test
	public void refusesEmptyFeedback() throws Exception {
		((EditText) activity.findViewById(R.id.edt_suggestion)).setText("   ");
		activity.findViewById(R.id.btn_post_suggestion).performClick();
		assertEquals("意见不能为空！", ShadowToast.getTextOfLatestToast());
		// No feedbackSubmit request was made, and the screen stays open.
		assertFalse(server.lastRequest.containsKey("feedbackSubmit"));
		assertFalse(activity.isFinishing());
	}
}
