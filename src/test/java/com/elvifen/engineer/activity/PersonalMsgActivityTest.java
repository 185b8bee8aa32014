/*
 * Drives the personal message screen through its notices, messages and letters tabs against the
 * server from TestSupport.reset. It checks the rows shown, replies and deletions written back to
 * the server data, a notice opening in WebBrowserActivity, and paging after a failed reload. setUp
 * logs in the seeded engineer, builds the activity and waits for the first notice row, so every
 * test starts on a loaded notices tab. Loads finish asynchronously, so the helpers poll the list
 * adapter through TestSupport.waitFor instead of asserting at once.
 */
package com.elvifen.engineer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.bean.MessageBean;
import com.elvifen.engineer.bean.PrivateLetterBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class PersonalMsgActivityTest {

	/**
	 * Kept so tests can read what the screen sent, from lastRequest and from the engineer's
	 * letters in the server data.
	 */
	private StubServer server;
	private PersonalMsgActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		TestSupport.loginSeededEngineer();
		activity = Robolectric.buildActivity(PersonalMsgActivity.class).setup().get();
		// The pull-to-refresh widget wraps a plain ListView, and the adapter and row views live on
		// that inner view.
		list = ((PullToRefreshListView) activity.findViewById(R.id.base_listview)).getRefreshableView();
		showsFirst("notices", "平台服务协议更新");
	}

	/** Waits until the list shows rows whose first is titled (or, for letters, from) this. */
	private void showsFirst(String what, final String first) throws Exception {
		TestSupport.waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				// Before the first response the adapter is null or empty; both count as not ready
				// yet, so the poll does not throw.
				if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
					return false;
				}
				Object item = list.getAdapter().getItem(0);
				// Notice and message rows are MessageBean and are matched by title; any other row
				// is cast to PrivateLetterBean and matched by nickname, so this helper fits only
				// these two kinds.
				return first.equals(item instanceof MessageBean ? ((MessageBean) item).getTitle()
						: ((PrivateLetterBean) item).getNickname());
			}
		});
	}

	/**
	 * Unlike showsFirst, this assumes the adapter is already set; a null adapter would throw
	 * inside the poll.
	 */
	private void rows(String what, final int count) throws Exception {
		TestSupport.waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	private void openLetters() throws Exception {
		activity.findViewById(R.id.tab_private_msg).performClick();
		showsFirst("letters", "李女士");
		// Without a layout pass the ListView has no child views, and getChildAt(0) in the letter
		// tests would return null.
		list.layout(0, 0, 480, 800);
	}

	@Test
	public void showsNoticesMessagesAndLettersInTheirTabs() throws Exception {
		// The seeded notices fill exactly two rows.
		assertEquals(2, list.getAdapter().getCount());
		activity.findViewById(R.id.tab_msg).performClick();
		showsFirst("messages", "技能认证未通过");
		assertEquals(2, list.getAdapter().getCount());
		openLetters();
		assertEquals(1, list.getAdapter().getCount());
		TextView content = (TextView) list.getChildAt(0).findViewById(R.id.msg_content);
		assertEquals("你好，PCB 什么时候能交付？", content.getText().toString());
	}

	@Test
	public void repliesToALetter() throws Exception {
		openLetters();
		list.getChildAt(0).findViewById(R.id.btn_reply).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The reply dialog heading is "To:" joined directly to the letter's nickname.
		assertEquals("To:李女士", ((TextView) dialog.findViewById(R.id.user_nick)).getText().toString());
		((EditText) dialog.findViewById(R.id.edt_pri_msg)).setText("下周一交付");
		dialog.findViewById(R.id.btn_sub_msg).performClick();
		// The first letter has no replies array until the server has handled the reply, so its
		// appearance marks completion.
		TestSupport.waitFor("the reply", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server.engineer(TestSupport.ENGINEER_PHONE).getJSONArray("letters").getJSONObject(0)
						.optJSONArray("replies") != null;
			}
		});
		assertEquals("下周一交付", server.engineer(TestSupport.ENGINEER_PHONE).getJSONArray("letters")
				.getJSONObject(0).getJSONArray("replies").getJSONObject(0).getString("content"));
	}

	@Test
	public void deletesALetter() throws Exception {
		openLetters();
		list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		// quit_ok is the confirm button of the delete dialog; the delete is sent only after it is
		// tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.quit_ok).performClick();
		TestSupport.waitFor("the letter gone from the list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
		// The letter must be gone from both the list and the server data.
		assertEquals(0, server.engineer(TestSupport.ENGINEER_PHONE).getJSONArray("letters").length());
	}

	@Test
	public void aNoticeWithALinkOpensItInTheBrowser() throws Exception {
		// Lays the list out so that child 0 exists for performItemClick.
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), next.getComponent().getClassName());
		WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, next).setup().get();
		assertEquals("平台服务协议更新", ((TextView) browser.findViewById(R.id.txt_title)).getText().toString());
		String url = shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
		// Any port is accepted, and the path must end in the notice id n2.
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/notices/n2"));
	}

	@Test
	public void aReloadLostToTheNetworkStillPagesOnFromPageTwo() throws Exception {
		// Nine more notices plus the two seeded ones make 11, so page 1 holds 10 rows and page 2
		// the last one.
		JSONArray notices = server.data.getJSONArray("notices");
		for (int i = 1; i <= 9; i++) {
			notices.put(new JSONObject().put("id", "n1" + i).put("createTime", "2025-04-0" + i + " 08:00")
					.put("title", "通知" + i).put("content", "通知内容" + i).put("type", 0));
		}
		final Intent pushed = new Intent("com.elvifen.engineer.action.PUSH_NOTICE");
		// This broadcast reloads the list, which then shows the first 10 notices.
		activity.sendBroadcast(pushed);
		rows("page 1", 10);
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.base_listview);
		// PULL_FROM_END after a full page means the next page can still be pulled.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, pull.getMode());

		// The second reload runs while the server is unreachable and must end in the 网络不可用 toast.
		TestSupport.whileTheServerIsUnreachable(new Runnable() {
			public void run() {
				activity.sendBroadcast(pushed);
			}
		}, "the reload to fail", new Callable<Boolean>() {
			public Boolean call() {
				return "网络不可用".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The failed reload must not reset the paging: this pull requests pageNum 2, and the list
		// grows from 10 to 11 rows.
		pull.setRefreshing();
		rows("page 2", 11);
		assertEquals("2", server.lastRequest.get("getMessageList").getString("pageNum"));
	}
}
