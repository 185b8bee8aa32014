/*
 * Opens the personal-info screen for the seeded engineer, waits for its profile to load, then
 * changes the sex and the address through the selection screens it starts for a result.
 * Robolectric does not pass results between activities. Each picker is therefore built from the
 * captured intent and driven, and its result intent is handed back by hand with receiveResult.
 * Pressing back on the edit screen submits the profile, which the test then reads back from the
 * stub server.
 */
package com.elvifen.engineer.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.activity.SelectAddressActivity;
import com.elvifen.engineer.util.IntentUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditPersonalInfoActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		TestSupport.loginSeededEngineer();
	}

	@Test
	public void changesTheSexAndTheAddressThenSavesThemOnBack() throws Exception {
		EditPersonalInfoActivity edit = Robolectric.buildActivity(EditPersonalInfoActivity.class).setup().get();
		final TextView province = (TextView) edit.findViewById(R.id.edt_province);
		// The profile loads asynchronously; the province field shows province, city and district
		// joined, here 广东省深圳市南山区.
		TestSupport.waitFor("changePersonInfo", new Callable<Boolean>() {
			public Boolean call() {
				return "广东省深圳市南山区".equals(province.getText().toString());
			}
		});
		assertEquals("男", ((TextView) edit.findViewById(R.id.edt_sex)).getText().toString());

		edit.findViewById(R.id.lay_sex).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		SingleSelectActivity select = Robolectric.buildActivity(SingleSelectActivity.class, pick.intent).setup().get();
		ListView list = ((PullToRefreshListView) select.findViewById(R.id.base_listview)).getRefreshableView();
		// Position 1 is the second option; the row's check mark confirms the selection before
		// leaving.
		list.performItemClick(null, 1, 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_selected).getVisibility());
		// Pressing back, not a confirm button, returns the chosen value as the picker's result.
		select.onBackPressed();
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("女", ((TextView) edit.findViewById(R.id.edt_sex)).getText().toString());

		edit.findViewById(R.id.lay_province).performClick();
		pick = shadowOf(edit).getNextStartedActivityForResult();
		// Choosing the first province and the first city fills the district list; both come out as
		// 北京市, and the fourth district is 海淀区.
		SelectAddressActivity address = Robolectric.buildActivity(SelectAddressActivity.class, pick.intent).setup().get();
		((ListView) address.findViewById(R.id.province_listview)).performItemClick(null, 0, 0);
		((ListView) address.findViewById(R.id.city_listview)).performItemClick(null, 0, 0);
		ListView districts = (ListView) address.findViewById(R.id.district_listview);
		assertEquals("海淀区", districts.getAdapter().getItem(3));
		districts.performItemClick(null, 3, 3);
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(address).getResultIntent());
		// Province and city being the same, the field shows 北京市 once, followed by the district.
		assertEquals("北京市海淀区", province.getText().toString());

		// Back on the edit screen sends the edited profile; the test waits until the new district
		// reaches the server.
		edit.onBackPressed();
		final JSONObject me = server.engineer(TestSupport.ENGINEER_PHONE);
		TestSupport.waitFor("changePersonInfoSubmit", new Callable<Boolean>() {
			public Boolean call() {
				return "海淀区".equals(me.optString("area"));
			}
		});
		// The server stores the sex as a code: choosing 女 gave 2.
		assertEquals("2", me.getString("sex"));
		assertEquals("北京市", me.getString("province"));
		assertEquals("北京市", me.getString("city"));
		// Fields that were not edited, such as the email, are sent unchanged.
		assertEquals("chen@example.com", me.getString("email"));
	}

	@Test
	public void backWithoutAChoiceReturnsAnUnsetSexOrJobAsUnset() throws Exception {
		EditPersonalInfoActivity edit = Robolectric.buildActivity(EditPersonalInfoActivity.class).setup().get();
		// Both select types are opened with the current value 0, and neither gets a choice before
		// back is pressed.
		for (int type : new int[] { 5, 6 }) {
			IntentUtil.gotoSingleSelectActivity(edit, type, 0);
			ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
			SingleSelectActivity select = Robolectric.buildActivity(SingleSelectActivity.class, pick.intent).setup().get();
			select.onBackPressed();
			// A default of -1 tells an absent extra from a returned 0, so the assertion proves
			// that 0 was put in the result.
			assertEquals(0, shadowOf(select).getResultIntent().getIntExtra("edit_value", -1));
		}
	}
}
