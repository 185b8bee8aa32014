/*
 * Tests the wallet screen's record paging and the withdrawal flow. wallet() builds
 * WalletDetailActivity and waits for its balance line; openWithdrawal taps withdraw and builds
 * WithdrawalActivity from the intent the wallet started for result. The server keeps money in fen:
 * the seeded 250000 shows as 2500.00, and a 500 yuan withdrawal is sent as 50000 and leaves
 * 200000. Each test checks both the request kept in server.lastRequest and the engineer record.
 */
package com.elvifen.engineer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.adapter.WalletRecordAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.StubServer;

/** The wallet's records with paging, and withdrawals, against the stand-in server (seeded balance 2500.00 yuan). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		TestSupport.loginSeededEngineer();
	}

	private JSONObject me() {
		return server.engineer(TestSupport.ENGINEER_PHONE);
	}

	/**
	 * Builds a waitFor condition that reads the view's text again on every poll.
	 */
	private static Callable<Boolean> text(final TextView view, final String expected) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(view.getText().toString());
			}
		};
	}

	/**
	 * Only rows of type TYPE_DATA are counted, so rows of other view types do not affect the page
	 * sizes.
	 */
	private static int recordRows(ListAdapter adapter) {
		int rows = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			rows += adapter.getItemViewType(i) == WalletRecordAdapter.TYPE_DATA ? 1 : 0;
		}
		return rows;
	}

	private WithdrawalActivity openWithdrawal(WalletDetailActivity wallet) throws Exception {
		wallet.findViewById(R.id.btn_withdraw).performClick();
		// peek leaves the for-result entry in place, so withdrawalSendsFenAndLowersTheBalance can
		// take it later and feed the result back.
		Intent intent = shadowOf(wallet).peekNextStartedActivityForResult().intent;
		WithdrawalActivity w = Robolectric.buildActivity(WithdrawalActivity.class, intent).setup().get();
		// The balance shown as 2500.00 marks the withdrawal screen as loaded.
		TestSupport.waitFor("withdrawals", text((TextView) w.findViewById(R.id.remainingsum), "2500.00"));
		return w;
	}

	private WalletDetailActivity wallet() throws Exception {
		WalletDetailActivity wallet = Robolectric.buildActivity(WalletDetailActivity.class).setup().get();
		TestSupport.waitFor("getAccountRecordList",
				text((TextView) wallet.findViewById(R.id.txt_wallet_money), "余额：2500.00"));
		return wallet;
	}

	@Test
	public void recordsLoadPageByPage() throws Exception {
		JSONArray records = me().getJSONArray("records");
		// Nine records plus three seeded ones make 12: page 1 shows 10 and page 2 brings the last
		// 2.
		for (int i = 1; i <= 9; i++) {
			records.put(new JSONObject().put("type", 0).put("createTime", "2025-03-0" + i + " 09:00")
					.put("money", 100 * i).put("poundage", 0).put("info", "订单收入" + i));
		}
		WalletDetailActivity wallet = wallet();
		PullToRefreshListView list = (PullToRefreshListView) wallet.findViewById(R.id.record_listview);
		// Taken once; the page-2 wait relies on the list keeping this same adapter while it grows.
		final ListAdapter adapter = list.getRefreshableView().getAdapter();
		assertEquals(10, recordRows(adapter));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, list.getMode());

		list.setRefreshing();
		TestSupport.waitFor("page 2", new Callable<Boolean>() {
			public Boolean call() {
				return recordRows(adapter) == 12;
			}
		});
		assertEquals("2", server.lastRequest.get("getAccountRecordList").getString("pageNum"));
		// Page 2 returned only 2 of a possible 10 rows, so the pull to load more is turned off.
		assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());
	}

	@Test
	public void withdrawalSendsFenAndLowersTheBalance() throws Exception {
		WalletDetailActivity wallet = wallet();
		WithdrawalActivity w = openWithdrawal(wallet);
		assertEquals("招商银行", ((TextView) w.findViewById(R.id.open_on_account)).getText().toString());
		((EditText) w.findViewById(R.id.please_insert_sum)).setText("500");
		w.findViewById(R.id.withdrawal).performClick();
		final WithdrawalActivity done = w;
		TestSupport.waitFor("withdrawalsSubmit", new Callable<Boolean>() {
			public Boolean call() {
				return done.isFinishing();
			}
		});
		// 500 yuan times 100 gives 50000 fen, and the balance drops from 250000 to 200000.
		assertEquals("50000", server.lastRequest.get("withdrawalsSubmit").getString("cashWithdrawal"));
		assertEquals(200000, me().getLong("money"));

		Intent started = shadowOf(wallet).getNextStartedActivityForResult().intent;
		// Robolectric does not pass the finished screen's result back by itself, so the test hands
		// w's result code and intent to the wallet, which then reloads the balance.
		shadowOf(wallet).receiveResult(started, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		TestSupport.waitFor("the balance reloaded",
				text((TextView) wallet.findViewById(R.id.txt_wallet_money), "余额：2000.00"));
	}

	@Test
	public void withdrawalAboveTheBalanceIsRefused() throws Exception {
		WithdrawalActivity w = openWithdrawal(wallet());
		((EditText) w.findViewById(R.id.please_insert_sum)).setText("2501");
		w.findViewById(R.id.withdrawal).performClick();

		assertEquals("您的余额不足！", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		assertNull(server.lastRequest.get("withdrawalsSubmit"));
		assertEquals(250000, me().getLong("money"));

		// An amount whose fen overflow an int is refused as well.
		ShadowToast.reset();
		((EditText) w.findViewById(R.id.please_insert_sum)).setText("21474837");
		// 21474837 yuan is 2147483700 fen, just above the int limit of 2147483647; the amount must
		// still be refused as too high and produce no request.
		w.findViewById(R.id.withdrawal).performClick();
		assertEquals("您的余额不足！", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest.get("withdrawalsSubmit"));
	}
}
