package com.elvifen.engineer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.activity.CertificationInfoActivity;
import com.elvifen.engineer.activity.FullscreenImageActivity;
import com.elvifen.engineer.activity.MainTabActivity;
import com.elvifen.engineer.activity.OrderDetailActivity;
import com.elvifen.engineer.util.PackageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class CompeteFragmentTest {

	private MainTabActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.loginSeededEngineer();
		activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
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
		assertEquals(2, ((LinearLayout) first.findViewById(R.id.lay_img_description)).getChildCount());
	}

	@Test
	public void likesACustomerOnEveryOrderOfTheirs() throws Exception {
		row(0).findViewById(R.id.lay_praise).performClick();
		TestSupport.waitFor("praiseUser", new Callable<Boolean>() {
			public Boolean call() {
				return "4".equals(text(row(0), R.id.praise_num));
			}
		});
		assertEquals("4", text(list.getAdapter().getView(2, null, list), R.id.praise_num));
		assertTrue(TestSupport.server().engineer(TestSupport.ENGINEER_PHONE).getJSONArray("praisedUsers").toString()
				.contains("u1"));
	}

	@Test
	public void bidOpensTheChatWithTheCustomer() throws Exception {
		TestSupport.server().engineer(TestSupport.ENGINEER_PHONE).put("nameAuthState", 2);
		row(0).findViewById(R.id.lay_compete).performClick();
		final Intent[] chat = new Intent[1];
		TestSupport.waitFor("the chat", new Callable<Boolean>() {
			public Boolean call() {
				Intent started = shadowOf(activity).getNextStartedActivity();
				if (started != null && started.getComponent().getClassName().equals(ChatActivity.class.getName())) {
					chat[0] = started;
				}
				return chat[0] != null;
			}
		});
		assertEquals("o101", chat[0].getStringExtra("orderId"));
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
				return ShadowDialog.getLatestDialog().findViewById(R.id.logout_content) != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您还没有通过实名认证，认证后才能竞标", text(dialog.findViewById(android.R.id.content), R.id.logout_content));
		dialog.findViewById(R.id.quit_ok).performClick();
		assertEquals(CertificationInfoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opensAnOrderInFullAndItsImagesFullScreen() throws Exception {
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
		Intent images = shadowOf(screen).getNextStartedActivity();
		FullscreenImageActivity viewer = Robolectric.buildActivity(FullscreenImageActivity.class, images).setup().get();
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.show_position)).getText().toString());
	}

	private View row(int position) {
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
