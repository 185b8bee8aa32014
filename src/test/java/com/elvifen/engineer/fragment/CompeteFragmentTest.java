/*
 * Tests the bidding tab of MainTabActivity, the fragment tagged 抢单: its order rows, liking a
 * customer, bidding, the 1053 refusal that leads to certification, the order detail and image
 * viewer, and paging. setUp keeps the ActivityController so tests can drive the lifecycle, and
 * waits for the three seeded orders. row() idles the main looper so that rendered rows exist.
 * stopAtTheEnd triggers paging by firing the list's idle scroll callback. Tests change the server
 * data through TestSupport.server() before an action to shape the response.
 */
package com.elvifen.engineer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.activity.AttentionActivity;
import com.elvifen.engineer.activity.CertificationInfoActivity;
import com.elvifen.engineer.activity.FullscreenImageActivity;
import com.elvifen.engineer.activity.MainTabActivity;
import com.elvifen.engineer.activity.OrderDetailActivity;
import com.elvifen.engineer.bean.OrderBean;
import com.elvifen.engineer.util.PackageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class CompeteFragmentTest {

	/**
	 * Kept so that a test can pause, stop, restart and resume the activity.
	 */
	private ActivityController<MainTabActivity> controller;
	private MainTabActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.loginSeededEngineer();
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		activity = controller.get();
		CompeteFragment compete = (CompeteFragment) activity.getSupportFragmentManager().findFragmentByTag("抢单");
		list = ((PullToRefreshListView) compete.getView().findViewById(R.id.listview)).getRefreshableView();
		TestSupport.waitFor("index", new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 3;
			}
		});
	}

	@Test
	public void showsTheOpenOrdersOfTheFollowedCategories() throws Exception {
		View first = row(0);
		assertEquals("张先生", text(first, R.id.txt_nick));
		assertEquals("￥5000", text(first, R.id.txt_price));
		assertEquals("开发一个安卓点餐App，需要对接现有后台", text(first, R.id.description));
		// The image strip of the first order holds two child views.
		assertEquals(2, ((LinearLayout) first.findViewById(R.id.lay_img_description)).getChildCount());
	}

	@Test
	public void likesACustomerOnEveryOrderOfTheirs() throws Exception {
		row(0).findViewById(R.id.lay_praise).performClick();
		TestSupport.waitFor("praiseUser", new Callable<Boolean>() {
			public Boolean call() {
				// Liking customer u1 from row 0 raises that row's count to 4.
				return "4".equals(text(row(0), R.id.praise_num));
			}
		});
		// Row 2 belongs to the same customer and must show 4 too; building it through the adapter
		// works whether or not it is a laid-out child.
		assertEquals("4", text(list.getAdapter().getView(2, null, list), R.id.praise_num));
		assertTrue(TestSupport.server().engineer(TestSupport.ENGINEER_PHONE).getJSONArray("praisedUsers").toString()
				.contains("u1"));
	}

	@Test
	public void bidOpensTheChatWithTheCustomer() throws Exception {
		// With nameAuthState set to 2 the bid goes through; bidRefusedWith1053LeadsToCertification
		// shows the refusal without it.
		TestSupport.server().engineer(TestSupport.ENGINEER_PHONE).put("nameAuthState", 2);
		row(0).findViewById(R.id.lay_compete).performClick();
		// A one-element array, because the anonymous class can only capture final locals.
		final Intent[] chat = new Intent[1];
		TestSupport.waitFor("the chat", new Callable<Boolean>() {
			public Boolean call() {
				// Each call removes one started intent; intents for other screens are skipped
				// until ChatActivity appears.
				Intent started = shadowOf(activity).getNextStartedActivity();
				if (started != null && started.getComponent().getClassName().equals(ChatActivity.class.getName())) {
					chat[0] = started;
				}
				return chat[0] != null;
			}
		});
		assertEquals("o101", chat[0].getStringExtra("orderId"));
		// The chat user id is HX_USER_PREFIX followed by the phone number of the first customer.
		assertEquals(PackageUtil.HX_USER_PREFIX + TestSupport.server().data.getJSONArray("customers")
				.getJSONObject(0).getString("phone"), chat[0].getStringExtra("userId"));
		assertTrue(TestSupport.server().engineer(TestSupport.ENGINEER_PHONE).getJSONArray("orders").toString()
				.contains("o101"));
	}

	@Test
	public void bidRefusedWith1053LeadsToCertification() throws Exception {
		row(0).findViewById(R.id.lay_compete).performClick();
		TestSupport.waitFor("the bid's refusal", new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the latest dialog is the refusal dialog that holds logout_content.
				return ShadowDialog.getLatestDialog().findViewById(R.id.logout_content) != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		// text() needs a view to search, so the dialog's content view is passed in.
		assertEquals("您还没有通过实名认证，认证后才能竞标", text(dialog.findViewById(android.R.id.content), R.id.logout_content));
		dialog.findViewById(R.id.quit_ok).performClick();
		assertEquals(CertificationInfoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opensAnOrderInFullAndItsImagesFullScreen() throws Exception {
		// The description is changed only on the server after the list loaded, so seeing it proves
		// the detail screen fetches its own data.
		TestSupport.server().data.getJSONArray("orders").getJSONObject(0).put("description", "改过的需求");
		list.performItemClick(row(0), 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		final OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
		TestSupport.waitFor("demandDetail", new Callable<Boolean>() {
			public Boolean call() {
				return "改过的需求".equals(((TextView) screen.findViewById(R.id.description)).getText().toString());
			}
		});

		((LinearLayout) screen.findViewById(R.id.lay_des_img)).getChildAt(1).performClick();
		// Tapping the second image (index 1) opens the viewer on item 1, which shows "2/2".
		Intent images = shadowOf(screen).getNextStartedActivity();
		FullscreenImageActivity viewer = Robolectric.buildActivity(FullscreenImageActivity.class, images).setup().get();
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.show_position)).getText().toString());
	}

	@Test
	public void anOrderBidOnLeavesTheCountOnceHoweverOftenTheScreenStops() throws Exception {
		// Nine copies plus the three seeded orders make 12; page 1 shows 10.
		addOpenOrders(9);
		TestSupport.server().engineer(TestSupport.ENGINEER_PHONE).put("nameAuthState", 2);
		row(0).findViewById(R.id.lay_compete).performClick();
		TestSupport.waitFor("bid", new Callable<Boolean>() {
			public Boolean call() {
				return ((OrderBean) list.getAdapter().getItem(0)).isBidding();
			}
		});
		// Three stop and restart cycles; the list must still show 9 rows, that is 10 minus the one
		// bid-on order counted once.
		for (int i = 0; i < 3; i++) {
			controller.pause().stop();
			controller.restart().start().resume();
		}
		assertEquals(9, list.getCount());
		stopAtTheEnd();
		// The next page then asks for pageNum 2 and adds one row, bringing the list to 10.
		rows("page 2", 10);
		assertEquals("2", TestSupport.server().lastRequest.get("index").getString("pageNum"));
	}

	@Test
	public void comingBackFromTheFollowedCategoriesReloadsFromPageOne() throws Exception {
		// Eight copies plus three seeded orders make 11: page 1 shows 10 and page 2 the 11th.
		addOpenOrders(8);
		stopAtTheEnd();
		rows("page 2", 11);
		activity.findViewById(R.id.lay_title1).performClick();
		Intent attention = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(AttentionActivity.class.getName(), attention.getComponent().getClassName());
		// Returning RESULT_OK from AttentionActivity reloads from page 1, so the list drops back
		// from 11 rows to 10.
		shadowOf(activity).receiveResult(attention, Activity.RESULT_OK, null);
		rows("page 1 again", 10);
		assertEquals("1", TestSupport.server().lastRequest.get("index").getString("pageNum"));
	}

	/** Adds open orders like the first one and pulls the list down, which then shows its first page of 10. */
	private void addOpenOrders(int count) throws Exception {
		JSONArray orders = TestSupport.server().data.getJSONArray("orders");
		for (int i = 1; i <= count; i++) {
			// The JSON round trip copies order 0 as a separate object, and only the id changes, to
			// o901, o902 and so on.
			orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("orderId", "o90" + i));
		}
		((PullToRefreshListView) list.getParent()).setRefreshing();
		rows("page 1", 10);
	}

	private void rows(String what, final int count) throws Exception {
		TestSupport.waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == count;
			}
		});
	}

	/** Scrolls to the last row and lets the list come to rest there, as a fling to the end does. */
	private void stopAtTheEnd() {
		list.setSelection(list.getCount() - 1);
		// The 100 ms idle lets the list lay out at the new selection before the scroll callback
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		// ListView has no getter for its scroll listener, so it is read from the field by
		// reflection; calling it with SCROLL_STATE_IDLE is what starts the next-page load.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private View row(int position) {
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		// Children are indexed from the first visible row, so the position is made relative; the
		// result is null if that row is not on screen.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
