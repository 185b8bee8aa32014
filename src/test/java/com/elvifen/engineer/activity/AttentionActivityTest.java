/*
 * Drives the follow-categories screen against the server returned by TestSupport.reset. The test
 * waits for three categories to load, then opens the third one's preview and checks its single
 * open order. It then clicks the same row's add-attention area and saves with the right-hand
 * button. Finally it checks both the screen's OK result and the follow list the server stored for
 * the seeded engineer.
 */
package com.elvifen.engineer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.bean.OrderBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest {

	/**
	 * Replaced in every setUp, so each test reads only the server state it built.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		TestSupport.loginSeededEngineer();
	}

	@Test
	public void followsACategoryAndPreviewsItsOpenOrders() throws Exception {
		final AttentionActivity activity = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		final ListView types = (ListView) activity.findViewById(R.id.attention_listview);
		// getAttentionList answers asynchronously, so the adapter count is polled rather than read
		// once; three rows means the categories are loaded.
		TestSupport.waitFor("getAttentionList", new Callable<Boolean>() {
			public Boolean call() {
				return types.getAdapter().getCount() == 3;
			}
		});

		// Position 2 is the third category; its click starts the preview screen, and the next
		// assertion ties that row to the typeId extra "3".
		types.getAdapter().getView(2, null, types).findViewById(R.id.category_name).performClick();
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals("3", preview.getStringExtra("typeId"));
		// The preview is built from the captured intent, so it receives the same typeId extra and
		// asks attentionIndex for that category's orders.
		PreviewInterestActivity orders = Robolectric.buildActivity(PreviewInterestActivity.class, preview).setup().get();
		final ListView list = ((PullToRefreshListView) orders.findViewById(R.id.base_listview)).getRefreshableView();
		TestSupport.waitFor("attentionIndex", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertEquals("o103", ((OrderBean) list.getAdapter().getItem(0)).getOrderId());

		// A fresh view for row 2 is taken because getView with a null convert view builds a new
		// one; its add-attention click only changes local state until btn_right sends
		// changeAttention.
		types.getAdapter().getView(2, null, types).findViewById(R.id.lay_add_attention).performClick();
		activity.findViewById(R.id.btn_right).performClick();
		// The screen finishes only once changeAttention has answered, so isFinishing is the sign
		// the request completed.
		TestSupport.waitFor("changeAttention", new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		JSONArray follow = server.engineer(TestSupport.ENGINEER_PHONE).getJSONArray("follow");
		// The whole array is compared as text, so both the order of the ids and their string
		// quoting must match.
		assertEquals("[\"1\",\"2\",\"3\"]", follow.toString());
	}
}
