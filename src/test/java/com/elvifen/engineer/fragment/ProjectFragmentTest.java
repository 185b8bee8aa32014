package com.elvifen.engineer.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.activity.BaseFragmentActivity;
import com.elvifen.engineer.adapter.AcceptedAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The older order list, which no screen of the app places: hosted here in a plain BaseFragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProjectFragmentTest {

	private BaseFragmentActivity host;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.loginSeededEngineer();
	}

	private static JSONObject myOrder(String orderId) throws Exception {
		JSONArray orders = TestSupport.server().engineer(TestSupport.ENGINEER_PHONE).getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("orderId").equals(orderId)) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}

	private String text(View view, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void rateTheCustomerOfAFinishedOrder() throws Exception {
		myOrder("o206").put("status", 5);
		host = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, new ProjectFragment()).commitNow();
		final ListView list = ((PullToRefreshListView) host.findViewById(R.id.listview)).getRefreshableView();
		TestSupport.waitFor("bidding orders", new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		});

		host.findViewById(R.id.lay_title1).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_listview);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已验收", text(menu.getChildAt(2), R.id.menu_name));
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		TestSupport.waitFor("accepted orders", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() instanceof AcceptedAdapter && list.getChildCount() > 0;
			}
		});
		assertEquals("已验收", text(host.getWindow().getDecorView(), R.id.txt_title));
		assertEquals("待评价", text(list.getChildAt(0), R.id.order_status));

		list.getChildAt(0).findViewById(R.id.btn_comment_order).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("To:张先生", text(dialog.getWindow().getDecorView(), R.id.user_nick));
		dialog.findViewById(R.id.lay_good).performClick();
		((EditText) dialog.findViewById(R.id.edt_comment)).setText("付款爽快");
		dialog.findViewById(R.id.btn_sub_comment).performClick();
		TestSupport.waitFor("evaluation recorded", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return myOrder("o206").getInt("status") == 6;
			}
		});
		assertEquals(1, myOrder("o206").getInt("evaluation"));
		assertEquals("付款爽快", myOrder("o206").getString("comment"));
		TestSupport.waitFor("row updated", new Callable<Boolean>() {
			public Boolean call() {
				return "已验收".equals(text(list.getChildAt(0), R.id.order_status));
			}
		});
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_comment_order).getVisibility());
	}
}
