/*
 * Tests the project list and its add screen: listing the one seeded project, asking again for a
 * page lost to the network, deleting, and adding with a photo. It also covers the add form's local
 * checks and the server refusing an upload. The list is reached through the
 * PullToRefreshListView's inner ListView. The add form sits in header views of the category list,
 * so its fields are reached through the adapter's getView. project() searches the server's
 * projects array by title to check what was saved or removed.
 */
package com.elvifen.engineer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.bean.ProjectBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyProjectActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		TestSupport.loginSeededEngineer();
	}

	private static ListView list(Activity activity) {
		// The inner ListView holds the adapter; the PullToRefreshListView wrapper only handles the
		// pull gesture.
		return ((PullToRefreshListView) activity.findViewById(R.id.base_listview)).getRefreshableView();
	}

	private MyProjectActivity openMyProjects() throws Exception {
		MyProjectActivity activity = Robolectric.buildActivity(MyProjectActivity.class).setup().get();
		final ListView list = list(activity);
		TestSupport.waitFor("myProject", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter may still be null before the first answer, hence the null check
				// before the count.
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		assertEquals("温控器固件", ((ProjectBean) list.getAdapter().getItem(0)).getTitle());
		return activity;
	}

	/**
	 * Returns the first project with that title, or null when none matches; the delete test uses
	 * null as the sign of removal.
	 */
	private JSONObject project(String title) throws Exception {
		JSONArray all = server.data.getJSONArray("projects");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("title").equals(title)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** The add screen with its categories loaded; the form's views are the list's two header views. */
	private AddExperienceActivity openAddScreen(android.content.Intent intent) throws Exception {
		// The intent may be null when the screen is opened directly rather than from the list.
		AddExperienceActivity add = Robolectric.buildActivity(AddExperienceActivity.class, intent).setup().get();
		final ListView types = (ListView) add.findViewById(R.id.proj_type_listView);
		TestSupport.waitFor("addProject", new Callable<Boolean>() {
			public Boolean call() {
				// Two header rows plus three category rows: a count of 5 means the categories have
				// loaded.
				return types.getAdapter().getCount() == 2 + 3;
			}
		});
		return add;
	}

	private static View header(AddExperienceActivity add) {
		ListView types = (ListView) add.findViewById(R.id.proj_type_listView);
		// Position 0 is the first header, holding the title, description and image fields.
		return types.getAdapter().getView(0, null, types);
	}

	/** Taps the first tag ("Android") of the first category. */
	private static void selectFirstTag(AddExperienceActivity add) {
		ListView types = (ListView) add.findViewById(R.id.proj_type_listView);
		// Position 2 is the first category row, after the two headers; the first cell of its tag
		// grid is clicked.
		View row = types.getAdapter().getView(2, null, types);
		GridView grid = (GridView) row.findViewById(R.id.tag_gridview);
		ListAdapter tags = grid.getAdapter();
		tags.getView(0, null, grid).performClick();
	}

	@Test
	public void aLaterPageLostToTheNetworkIsAskedForAgain() throws Exception {
		JSONArray all = server.data.getJSONArray("projects");
		// Ten more projects join the seeded one, 11 in all; the first page shows 10, so the 11th
		// can only come from page 2.
		for (int i = 10; i < 20; i++) {
			all.put(new JSONObject().put("projectId", "m" + i).put("engineerId", "e1").put("title", "案例" + i)
					.put("tags", "单片机").put("description", "d").put("createTime", "2025-06-" + i + " 10:00")
					.put("fans", new JSONArray()));
		}
		MyProjectActivity activity = Robolectric.buildActivity(MyProjectActivity.class).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.base_listview);
		final ListView list = pull.getRefreshableView();
		TestSupport.waitFor("page 1", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 10;
			}
		});

		// The first pull happens while the server cannot be reached; the pull being released shows
		// the failure was handled.
		TestSupport.whileTheServerIsUnreachable(new Runnable() {
			public void run() {
				pull.setRefreshing();
			}
		}, "the pull released", new Callable<Boolean>() {
			public Boolean call() {
				return !pull.isRefreshing();
			}
		});
		// The second pull must ask for page 2 again, bringing the count from 10 to 11, rather than
		// treating the lost page as loaded.
		pull.setRefreshing();
		TestSupport.waitFor("page 2", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 11;
			}
		});
		assertEquals("2", server.lastRequest.get("myProject").getString("pageNum"));
	}

	@Test
	public void listsMyProjectsAndDeletesOne() throws Exception {
		MyProjectActivity activity = openMyProjects();
		ListView list = list(activity);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete_proj).performClick();
		// The delete button opens a confirmation dialog, and nothing is sent until quit_ok is
		// clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.quit_ok).performClick();
		TestSupport.waitFor("deleteProject", new Callable<Boolean>() {
			public Boolean call() {
				return "删除案例成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Both the adapter and the server lose the project after the success toast.
		assertEquals(0, list.getAdapter().getCount());
		assertNull(project("温控器固件"));
	}

	@Test
	public void addsAProjectWithAnImage() throws Exception {
		MyProjectActivity activity = openMyProjects();
		activity.findViewById(R.id.btn_right).performClick();
		// The result request is kept so the add screen's result can be handed back to the list
		// later.
		ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
		final AddExperienceActivity add = openAddScreen(open.intent);
		View form = header(add);
		((EditText) form.findViewById(R.id.edt_project_title)).setText("串口调试工具");
		((EditText) form.findViewById(R.id.edt_project_des)).setText("给产线写的串口调试工具");
		selectFirstTag(add);
		form.findViewById(R.id.project_image1).performClick();
		// Answers the camera for the add screen with a PNG after the image slot was clicked.
		Pictures.takePhoto(add, Pictures.PNG);

		add.findViewById(R.id.btn_right).performClick();
		TestSupport.waitFor("addProjectSubmit", new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		JSONObject saved = project("串口调试工具");
		// The first tag of the first category is saved as the tags "Android" and the typeIds "1".
		assertEquals("Android", saved.getString("tags"));
		assertEquals("1", saved.getString("typeIds"));
		// image1 is the URL of the uploaded file under /files/up on whatever port the server uses.
		assertTrue(saved.getString("image1").matches("http://127.0.0.1:\\d+/files/up.*"));

		// After the result the new project is first, ahead of the seeded one, with the same image
		// URL the server stored.
		shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		ListView list = list(activity);
		assertEquals(2, list.getAdapter().getCount());
		ProjectBean first = (ProjectBean) list.getAdapter().getItem(0);
		assertEquals("串口调试工具", first.getTitle());
		assertEquals(saved.getString("image1"), first.getImage1());
	}

	@Test
	public void refusesAProjectWithoutTitleDescriptionOrTagBeforeAnyRequest() throws Exception {
		AddExperienceActivity add = openAddScreen(null);
		View form = header(add);
		View publish = add.findViewById(R.id.btn_right);
		// Each click stops at the first missing field, in order: title, then description, then
		// tag.
		publish.performClick();
		assertEquals("案例标题不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edt_project_title)).setText("串口调试工具");
		publish.performClick();
		assertEquals("案例描述不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edt_project_des)).setText("给产线写的串口调试工具");
		publish.performClick();
		assertEquals("请选择标签！", ShadowToast.getTextOfLatestToast());
		// The always-true wait only lets pending background work run before the server is checked
		// for any submit or upload.
		TestSupport.waitFor("idle", new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		assertFalse(server.lastRequest.containsKey("addProjectSubmit"));
		assertTrue(server.files.isEmpty());
	}

	@Test
	public void showsTheServersMessageWhenTheUploadIsRefused() throws Exception {
		final AddExperienceActivity add = openAddScreen(null);
		View form = header(add);
		((EditText) form.findViewById(R.id.edt_project_title)).setText("串口调试工具");
		((EditText) form.findViewById(R.id.edt_project_des)).setText("给产线写的串口调试工具");
		selectFirstTag(add);
		form.findViewById(R.id.project_image1).performClick();
		// The TEXT content is not an image, so the server refuses the upload; its message is
		// shown, the submit is never sent, and the screen stays open.
		Pictures.takePhoto(add, Pictures.TEXT);

		add.findViewById(R.id.btn_right).performClick();
		TestSupport.waitFor("upload", new Callable<Boolean>() {
			public Boolean call() {
				return "上传的文件不是JPEG或PNG图片".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(add.isFinishing());
		assertFalse(server.lastRequest.containsKey("addProjectSubmit"));
	}
}
