/*
 * Opens the public profile screens of engineer e2 and customer u1, passing their ids as intent
 * extras, and checks the header counts and list rows against the seeded server data. Each test
 * waits for the list to fill before reading the header, so both are read after the detail load has
 * completed.
 */
package com.elvifen.engineer.activity;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.adapter.TradeRecordAdapter;
import com.elvifen.engineer.bean.DealRecordBean;
import com.elvifen.engineer.bean.ProjectBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class PublicProfileTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.loginSeededEngineer();
	}

	/**
	 * Fails with a ClassCastException if the view with this id is not a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsAnEngineersProfileProjectsAndDeals() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EngineerInfoActivity.class)
				.putExtra("engineerId", "e2");
		EngineerInfoActivity activity = Robolectric.buildActivity(EngineerInfoActivity.class, intent).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_listview)).getRefreshableView();
		TestSupport.waitFor("seeEngineerDetail", new Callable<Boolean>() {
			public Boolean call() {
				// Before the first response the adapter can still be null, so it is checked before
				// getCount.
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("王工", text(activity, R.id.txt_nick));
		// The trade count and the comment counts come from the seeded e2 record: 2 trades, 1 good
		// and 1 general comment.
		assertEquals("2", text(activity, R.id.txt_trade_num));
		assertEquals("1", text(activity, R.id.txt_good_comment_num));
		assertEquals("1", text(activity, R.id.txt_general_comment_num));
		assertEquals("智能家居控制App", ((ProjectBean) list.getAdapter().getItem(0)).getTitle());

		// Tapping the trade record swaps the adapter of the same ListView. The wait watches the
		// adapter's class, because both the project list and the deal list hold two rows.
		activity.findViewById(R.id.txt_trade_record).performClick();
		TestSupport.waitFor("the deals", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() instanceof TradeRecordAdapter;
			}
		});
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("蓝牙模块调试", ((DealRecordBean) list.getAdapter().getItem(0)).getDescription());
	}

	@Test
	public void showsACustomersProfileAndDeals() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("userId", "u1");
		UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.user_trade_listview)).getRefreshableView();
		TestSupport.waitFor("seeUserDetail", new Callable<Boolean>() {
			public Boolean call() {
				// Assumes the adapter is already set once setup returns; a null adapter would
				// throw inside the poll.
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("张先生", text(activity, R.id.user_nick));
		assertEquals("1", text(activity, R.id.user_good_comment_num));
		assertEquals("1", text(activity, R.id.user_general_comment_num));
		assertEquals("0", text(activity, R.id.user_bad_comment_num));
		assertEquals("2", text(activity, R.id.user_trade_num));
		assertEquals("网站改版", ((DealRecordBean) list.getAdapter().getItem(0)).getDescription());
	}
}
