/*
 * Drives the main tab activity under Robolectric against the seeded test server and checks the
 * Orders tab: the rows on its four pages, the finish, rating and refund actions, the chat mark and
 * the order pushes. setUp clears the server, the push message map and the chat login, then opens
 * the Orders tab. Each test then uses page() to switch pages and wait for rows. It acts on a row
 * and polls with waitFor until the row is rebound after the server answers. It checks the visible
 * row through text() and visibility(), and the stored order through myOrder().
 */
package com.elvifen.engineer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.activity.MainTabActivity;
import com.elvifen.engineer.adapter.AcceptedAdapter;
import com.elvifen.engineer.adapter.BinddingAdaper;
import com.elvifen.engineer.adapter.DeliveryAdapter;
import com.elvifen.engineer.adapter.OthersAdapter;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.PushMsgManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The Orders tab of the main screen, its four pages and their actions, the chat mark and the pushes it takes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class OrderFragmentTest {

	/**
	 * Indexed by page position: page() finds a page's list by the type of its adapter, not by its
	 * place among the pager's children.
	 */
	private static final Class<?>[] ADAPTERS = { BinddingAdaper.class, DeliveryAdapter.class, AcceptedAdapter.class,
			OthersAdapter.class };

	/**
	 * Kept so a test can pause and resume the activity after another screen has run.
	 */
	private ActivityController<MainTabActivity> controller;
	private MainTabActivity activity;

	@Before
	public void setUp() throws Exception {
		// Server data and login are reset first, so every test starts from the same seeded
		// engineer and orders.
		TestSupport.reset();
		TestSupport.loginSeededEngineer();
		// PushMsgManager and EMChatManager are process-wide singletons, so unread pushes and chat
		// state from an earlier test would otherwise show up as marks here.
		PushMsgManager.getInstance().getMsgMap().clear();
		EMChatManager.getInstance().logout();
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		activity = controller.get();
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Runs the work posted on the main looper, so the tab's first loads get started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Selects the page at this position by its tab and returns its list once the rows are shown. */
	private ListView page(final int position) throws Exception {
		((ViewGroup) activity.findViewById(R.id.tab_indicator)).getChildAt(position).performClick();
		// A one-element array, because the anonymous Callable can only capture effectively final
		// locals.
		final ListView[] list = new ListView[1];
		TestSupport.waitFor("page " + position, new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup pager = (ViewGroup) activity.findViewById(R.id.order_pager);
				// Every pager child is scanned, and the list whose adapter matches
				// ADAPTERS[position] is kept.
				for (int i = 0; i < pager.getChildCount(); i++) {
					ListView lv = ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.pullToRefreshListView))
							.getRefreshableView();
					if (ADAPTERS[position].isInstance(lv.getAdapter())) {
						list[0] = lv;
					}
				}
				// Waits for laid-out child rows, not just a matching adapter, because callers read
				// rows with getChildAt.
				return list[0] != null && list[0].getChildCount() > 0;
			}
		});
		return list[0];
	}

	private static String text(ListView list, int row, int id) {
		// Idling first lets a pending rebind of the row be drawn before it is read. The row is a
		// visible child index, which matches the adapter position because the tall h1000dp screen
		// shows every row without scrolling.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static int visibility(ListView list, int row, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(row).findViewById(id).getVisibility();
	}

	/** The seeded engineer's order as the server keeps it. */
	private static JSONObject myOrder(String orderId) throws Exception {
		// Returns the live record in the server's engineer data. Tests can read what a request
		// wrote, and can also change an order before or after the app loads it.
		JSONArray orders = TestSupport.server().engineer(TestSupport.ENGINEER_PHONE).getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("orderId").equals(orderId)) {
				return orders.getJSONObject(i);
			}
		}
		// Null when the engineer has no order with this id.
		return null;
	}

	/** The unread mark on the Orders tab's indicator (the host's TabHost keeps the indicators apart from its widget). */
	private View ordersTabMark() {
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		String tag = activity.getResources().getStringArray(R.array.main_menu)[2];
		// The shadow TabHost is looked up by the tag at index 2 of main_menu, and the mark is read
		// from that spec's indicator view.
		return shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorAsView().findViewById(R.id.img_new_chat_msg);
	}

	private void push(String type, String extras) {
		// Sends a push of the given type, with the extras JSON, to the engineer's alias (prefix
		// plus phone), and asserts that it was accepted.
		assertTrue(JPushInterface.sendMessage(PackageUtil.JPUSH_ALIAS_PREFIX + TestSupport.ENGINEER_PHONE, type, "标题",
				"内容", extras));
		// Runs the main-thread handling of the push, so callers can assert on its effects right
		// away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fourPagesShowTheEngineersOrders() throws Exception {
		ListView bidding = page(0);
		// The seeded bidding page has three rows in a fixed order; row 1 is queued, at position 2
		// of 3.
		assertEquals(3, bidding.getCount());
		assertEquals("竞价中", text(bidding, 0, R.id.state));
		assertEquals("排队中", text(bidding, 1, R.id.state));
		assertEquals("2/3", text(bidding, 1, R.id.number_queue));
		assertEquals("等待支付保证金", text(bidding, 2, R.id.state));

		ListView delivery = page(1);
		assertEquals("待交付", text(delivery, 0, R.id.order_status));
		assertEquals("待验收", text(delivery, 1, R.id.order_status));
		// Switching pages also sets the screen title to that page's name.
		assertEquals("交付中", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());

		ListView accepted = page(2);
		assertEquals("已验收", text(accepted, 0, R.id.order_status));
		assertEquals("￥1350", text(accepted, 0, R.id.real_income));
		assertEquals("张先生: 做得很好，响应及时", text(accepted, 0, R.id.user_remark));

		ListView others = page(3);
		assertEquals("客户支付保证金超时", text(others, 0, R.id.other_state));
		assertEquals("退款申请", text(others, 1, R.id.other_state));
		assertEquals(View.VISIBLE, visibility(others, 1, R.id.user_agree));
	}

	@Test
	public void finishDeliveryStartsTheAcceptanceCountdown() throws Exception {
		final ListView delivery = page(1);
		delivery.getChildAt(0).findViewById(R.id.btn_finish_order).performClick();
		// The finish request goes to the server off the main thread, so the row is polled until it
		// shows the new state.
		TestSupport.waitFor("row updated", new Callable<Boolean>() {
			public Boolean call() {
				return "待验收".equals(text(delivery, 0, R.id.order_status));
			}
		});
		// Row 0 of the delivery page is order o204; the server now stores it with status 4.
		assertEquals(4, myOrder("o204").getInt("status"));
		assertEquals(View.VISIBLE, visibility(delivery, 0, R.id.layout_wait_accept));
		assertEquals(View.GONE, visibility(delivery, 0, R.id.btn_finish_order));
	}

	@Test
	public void rateTheCustomerOfAnAcceptedOrder() throws Exception {
		// Set on the server before the page loads, so the first load already shows o206 as
		// awaiting a rating.
		myOrder("o206").put("status", 5);
		final ListView accepted = page(2);
		assertEquals("待评价", text(accepted, 0, R.id.order_status));

		accepted.getChildAt(0).findViewById(R.id.btn_comment_order).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("To:张先生", ((TextView) dialog.findViewById(R.id.user_nick)).getText().toString());
		((EditText) dialog.findViewById(R.id.edt_comment)).setText("付款爽快");
		// Submitting without a rating shows a toast and sends nothing, since lastRequest has no
		// evaluationSubmit entry. The dialog stays open.
		dialog.findViewById(R.id.btn_sub_comment).performClick();
		assertEquals("请对用户评分", ShadowToast.getTextOfLatestToast());
		assertFalse(TestSupport.server().lastRequest.containsKey("evaluationSubmit"));
		assertTrue("the dialog stays open for the rating", dialog.isShowing());

		// Picking the good rating is stored as evaluation 1, together with the typed comment, and
		// the rate button leaves the row.
		dialog.findViewById(R.id.lay_good).performClick();
		dialog.findViewById(R.id.btn_sub_comment).performClick();
		assertFalse(dialog.isShowing());
		TestSupport.waitFor("row updated", new Callable<Boolean>() {
			public Boolean call() {
				return "已验收".equals(text(accepted, 0, R.id.order_status));
			}
		});
		assertEquals(6, myOrder("o206").getInt("status"));
		assertEquals(1, myOrder("o206").getInt("evaluation"));
		assertEquals("付款爽快", myOrder("o206").getString("comment"));
		assertEquals(View.GONE, visibility(accepted, 0, R.id.btn_comment_order));
	}

	@Test
	public void agreeRefundConfirmsTheRefund() throws Exception {
		final ListView others = page(3);
		// Row 1 of the others page is the refund application, o208. quit_ok confirms the dialog,
		// and the server then stores status 15.
		others.getChildAt(1).findViewById(R.id.user_agree).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.quit_ok).performClick();
		TestSupport.waitFor("row updated", new Callable<Boolean>() {
			public Boolean call() {
				return "退款已确认".equals(text(others, 1, R.id.other_state));
			}
		});
		assertEquals(15, myOrder("o208").getInt("status"));
		assertEquals(View.GONE, visibility(others, 1, R.id.user_agree));
	}

	@Test
	public void chatWithTheCustomerOfABiddingOrder() throws Exception {
		ListView bidding = page(0);
		View tabMark = ordersTabMark();
		assertEquals(View.GONE, tabMark.getVisibility());
		String customer = PackageUtil.HX_USER_PREFIX + "13900000002";
		// A message from the customer's chat id (prefix plus phone) is delivered with no looper
		// idle, and the tab mark and row 0's flag are expected to show at once.
		EMChatManager.getInstance().sendMessage(new EMMessage(customer, EMChatManager.getInstance().getCurrentUser(), "在吗"));
		assertEquals(View.VISIBLE, tabMark.getVisibility());
		assertEquals(View.VISIBLE, visibility(bidding, 0, R.id.img_new_msg_flag));

		// Clicking bidding row 0 starts the chat for order o201.
		bidding.performItemClick(bidding.getChildAt(0), 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		// Other started intents may come first, so they are skipped until the ChatActivity intent
		// is found.
		while (!ChatActivity.class.getName().equals(chat.getComponent().getClassName())) {
			chat = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals("o201", chat.getStringExtra("orderId"));
		assertEquals(customer, chat.getStringExtra("userId"));

		// The chat screen runs through its full life, then the host is paused and resumed. After
		// that the tab mark is expected to be gone.
		Robolectric.buildActivity(ChatActivity.class, chat).setup().pause().stop().destroy();
		controller.pause().resume();
		assertEquals(View.GONE, tabMark.getVisibility());
	}

	@Test
	public void countdownReachingZeroStopsAtZero() throws Exception {
		final ListView bidding = page(0);
		// Changes the order in the server's shared data, not the engineer list read by myOrder.
		JSONArray orders = TestSupport.server().data.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("orderId").equals("o201")) {
				// About 2.9 s from now. After the reload and some elapsed time the row shows
				// 00:00:02 or 00:00:01, which is why the wait accepts either.
				orders.getJSONObject(i).put("countdownAt", System.currentTimeMillis() + 2900);
			}
		}
		((PullToRefreshListView) bidding.getParent()).setRefreshing();
		TestSupport.waitFor("reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return text(bidding, 0, R.id.bid_countdown_time).matches("00:00:0[12]");
			}
		});
		// Any answer still on its way arrives before the clock runs.
		Thread.sleep(300);
		// Moves the looper clock 3 s, more than the time left, so the countdown must reach zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:00:00", text(bidding, 0, R.id.bid_countdown_time));
		// One more second must leave 00:00:00, not a negative or restarted time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:00:00", text(bidding, 0, R.id.bid_countdown_time));
	}

	@Test
	public void refusedFinishDeliveryKeepsTheOrder() throws Exception {
		ListView delivery = page(1);
		// The server moves o204 on after the page has loaded, so the row still shows it as
		// awaiting delivery while the finish request is refused.
		myOrder("o204").put("status", 4);
		delivery.getChildAt(0).findViewById(R.id.btn_finish_order).performClick();
		TestSupport.waitFor("refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "订单状态已改变，请刷新".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the refusal the row keeps its old state and its finish button.
		assertEquals("待交付", text(delivery, 0, R.id.order_status));
		assertEquals(View.VISIBLE, visibility(delivery, 0, R.id.btn_finish_order));
	}

	@Test
	public void queuingPushMovesTheOrderBackToBidding() throws Exception {
		ListView bidding = page(0);
		// The queuing push for o202 turns row 1 back into bidding, flags the row and the tab, and
		// records the type under the order id in the push map.
		push("queuing", "{\"orderId\":\"o202\"}");
		assertEquals("竞价中", text(bidding, 1, R.id.state));
		assertEquals(View.VISIBLE, visibility(bidding, 1, R.id.img_new_msg_flag));
		assertTrue(PushMsgManager.getInstance().getMsgMap().get("o202").contains("queuing"));
		assertEquals(View.VISIBLE, ordersTabMark().getVisibility());
	}

	@Test
	public void kickAndBidPushesRemoveTheOrder() throws Exception {
		ListView bidding = page(0);
		push("kick", "{\"orderId\":\"o202\"}");
		// The kick removes o202, so the count goes from 3 to 2 and the last row moves up to
		// position 1.
		assertEquals(2, bidding.getCount());
		assertEquals("等待支付保证金", text(bidding, 1, R.id.state));
		// A bid push removes o201, leaving one row.
		push("bid", "{\"orderId\":\"o201\"}");
		assertEquals(1, bidding.getCount());
	}
}
