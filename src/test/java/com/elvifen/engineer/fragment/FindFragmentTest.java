/*
 * Tests the discovery tab of MainTabActivity, the fragment tagged 发现: the showcase project rows,
 * loading pages at the list end until a short page ends paging, and liking a project and then
 * opening its list of likers. Each test builds the activity through openFindTab, which selects tab
 * 0 and waits for a given row count. stopAtTheEnd fires the list's idle scroll callback to request
 * the next page, and row() idles the looper before reading child views.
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
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.activity.FansListActivity;
import com.elvifen.engineer.activity.MainTabActivity;
import com.elvifen.engineer.db.DBAccesser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

	private MainTabActivity activity;
	private PullToRefreshListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.loginSeededEngineer();
		// the local engineer row outlives a test (DBAccesser is a singleton): only centerIndex may write it here
	}

	@Test
	public void showsTheShowcaseProjectsNewestFirst() throws Exception {
		// The four seeded projects fill one short page.
		openFindTab(4);
		View first = row(0);
		assertEquals("王工", text(first, R.id.nick));
		assertEquals("1", text(first, R.id.txt_praise_num));
		// The position label on row 1 reads 1/2.
		assertEquals("1/2", text(row(1), R.id.txt_position));
	}

	@Test
	public void loadsTheNextPageAtTheListEndAndStopsAfterTheLast() throws Exception {
		JSONArray projects = TestSupport.server().data.getJSONArray("projects");
		// Eight copies plus the four seeded projects make 12: page 1 shows 10 and page 2 the last
		// 2.
		for (int i = 0; i < 8; i++) {
			projects.put(new JSONObject(projects.getJSONObject(0).toString()).put("projectId", "px" + i));
		}
		openFindTab(10);
		stopAtTheEnd();
		TestSupport.waitFor("page 2", new Callable<Boolean>() {
			public Boolean call() {
				return list.getRefreshableView().getCount() == 12;
			}
		});
		assertEquals("2", TestSupport.server().lastRequest.get("projectIndex").getString("pageNum"));

		// Reaching the end again after the short page must send no request: the mode has become
		// PULL_FROM_START and the last pageNum is still 2, even after a second of idling.
		stopAtTheEnd();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		assertEquals("2", TestSupport.server().lastRequest.get("projectIndex").getString("pageNum"));
	}

	@Test
	public void likesAProjectAndShowsWhoLikedIt() throws Exception {
		openFindTab(4);
		// the like puts my own head among the likers, from what centerIndex stored 2 s after the start
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		// The like uses the local engineer row, so it must be stored before row 0 is tapped.
		TestSupport.waitFor("centerIndex", new Callable<Boolean>() {
			public Boolean call() {
				return DBAccesser.getInstance(activity).getUserInfo(TestSupport.ENGINEER_PHONE) != null;
			}
		});
		row(0).findViewById(R.id.lay_praise).performClick();
		TestSupport.waitFor("praiseProject", new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(text(row(0), R.id.txt_praise_num));
			}
		});
		// The first row, p4, is the project at index 3 of the server array, because the list shows
		// the newest first.
		assertTrue(TestSupport.server().data.getJSONArray("projects").getJSONObject(3).getJSONArray("fans")
				.toString().contains("e1"));
		LinearLayout likers = (LinearLayout) row(0).findViewById(R.id.lay_praised_people);
		// After e1's like the row shows two likers.
		assertEquals(2, likers.getChildCount());

		// Tapping a liker opens FansListActivity for project p4.
		likers.getChildAt(1).performClick();
		Intent fans = shadowOf(activity).getNextStartedActivity();
		assertEquals("p4", fans.getStringExtra("projectId"));
		FansListActivity screen = Robolectric.buildActivity(FansListActivity.class, fans).setup().get();
		final ListView fansList = ((PullToRefreshListView) screen.findViewById(R.id.base_listview)).getRefreshableView();
		TestSupport.waitFor("vermicelliList", new Callable<Boolean>() {
			public Boolean call() {
				return fansList.getCount() == 2;
			}
		});
		// Idles so that the list lays out its rows before they are read.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals("刘工", text(fansList.getChildAt(0), R.id.engineer_nick));
		assertEquals("陈工", text(fansList.getChildAt(1), R.id.engineer_nick));
	}

	private void openFindTab(final int rows) throws Exception {
		// Stored in the field so that row() and the other helpers use this activity.
		activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		// Idling lets the tab switch attach the fragment, so that findFragmentByTag can return it.
		shadowOf(Looper.getMainLooper()).idle();
		FindFragment find = (FindFragment) activity.getSupportFragmentManager().findFragmentByTag("发现");
		list = (PullToRefreshListView) find.getView().findViewById(R.id.listview);
		TestSupport.waitFor("projectIndex", new Callable<Boolean>() {
			public Boolean call() {
				return list.getRefreshableView().getCount() == rows;
			}
		});
	}

	/** Scrolls to the last row and lets the list come to rest there, as a fling to the end does. */
	private void stopAtTheEnd() {
		// Unlike CompeteFragmentTest, the field here is the pull-to-refresh wrapper, so the inner
		// ListView is fetched first.
		ListView view = list.getRefreshableView();
		view.setSelection(view.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(view, "mOnScrollListener");
		listener.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private View row(int position) {
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		ListView view = list.getRefreshableView();
		// Children are indexed from the first visible row, so the position is made relative; the
		// result is null if that row is off screen.
		return view.getChildAt(position - view.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
