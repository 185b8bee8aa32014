/*
 * Shows the user's project cases in a pull-to-refresh list loaded ten at a time, and lets the user
 * add a case through another screen or delete one after confirming. List and delete requests go
 * out under the keys "myProject" and "deleteProject", and onResCallback and onResError branch on
 * those keys. pageNum is raised before each pull-up request and lowered again when that page fails
 * or comes back empty, so the next pull asks for the same page. A delete keeps its item in
 * mCurBean until the server confirms it, and only then is the item removed from the adapter.
 */
package com.elvifen.engineer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.MyProjectAdapter;
import com.elvifen.engineer.bean.ProjectBean;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.MyProjectParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetMyProjectRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.NetWorkingUtil;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyProjectActivity extends BaseActivity implements View.OnClickListener,
		ResCallbackListener, MyProjectAdapter.OnDeleteCallback {

	private MyProjectAdapter mAdapter;
	/**
	 * One-based page index used in the next "myProject" request.
	 */
	private int pageNum = 1;
	/**
	 * Total item count reported by the server; it starts at 10 until the first successful response
	 * replaces it.
	 */
	private int dataSize = 10;
	/**
	 * Item chosen in onDelete, removed from the adapter by updateList once the delete succeeds.
	 */
	private ProjectBean mCurBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getMyProjectList();
	}

	private void initView() {
		mBackView.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("新增案例");
		mTxtTitle.setText("我的案例");

		mBtnRight.setOnClickListener(this);

		mAdapter = new MyProjectAdapter(this, new ArrayList<ProjectBean>(),
				this);
		mListView.setAdapter(mAdapter);
		// Pull-down does nothing; only pull-up loads the next page.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum++;
				getMyProjectList();
			}
		});
	}

	private void getMyProjectList() {
		ParserBase parser = new MyProjectParser(this);
		Map<String, String> params = new HashMap<String, String>();
		// The page size is fixed at "10" and is separate from dataSize.
		params.put("pageSize", "10");
		params.put("pageNum", String.valueOf(pageNum));
		RequestParamsUtils.setRequestParams(this, params, "myProject", true,
				parser, this, new ResErrorListener(this, "myProject", this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			// Without a network connection the tap does nothing and shows no message.
			if (NetWorkingUtil.isNetworkAvailable(this)) {
				IntentUtil.gotoAddExperienceActivity(this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results with RESULT_OK and request code 10012 are handled.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 10012) {
			// The new item means the list is no longer empty, so the empty or failure view is
			// hidden.
			showHideLoadingView(0);
			addProjectSuccess(data);
		}
	}

	private void addProjectSuccess(Intent data) {
		if (data != null) {
			ProjectBean bean = (ProjectBean) data
					.getSerializableExtra("projectBean");
			// The returned bean is added to the adapter locally, and the list is not fetched
			// again.
			mAdapter.insertBean(bean);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showDeleteDialog(final ProjectBean bean) {
		final Dialog dialog = new Dialog(this,
				R.style.engineer_NoFullScreenDialog);
		final View layout = initDeleteDialog(dialog, bean);
		dialog.setContentView(layout);
		int[] wh = CommonUtil.getScreenWH(this);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (wh[0] * 0.8); // 宽度设置为屏幕的0.8
		// The content is set a second time with the changed attributes so the 0.8 width takes
		// effect before show().
		dialog.setContentView(layout, p);
		dialog.show();
	}

	/**
	 * Reuses the quit_bid_dialog layout with the delete warning text; OK closes the dialog and
	 * then starts the delete.
	 */
	private View initDeleteDialog(final Dialog dialog, final ProjectBean bean) {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.quit_bid_dialog, null);
		((TextView) layout.findViewById(R.id.dialog_content))
				.setText(R.string.del_project_warn);
		View okView = layout.findViewById(R.id.quit_ok);
		View cancelView = layout.findViewById(R.id.quit_cancel);
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				deleteProject(bean);
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return layout;
	}

	/**
	 * A plain ParserBase is used because the reply is only checked for its result and message.
	 */
	private void deleteProject(final ProjectBean bean) {
		showProgressDialog("正在处理···");
		ParserBase parser = new ParserBase(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("projectId", bean.getProjectId());
		RequestParamsUtils.setRequestParams(this, params, "deleteProject",
				true, parser, this, new ResErrorListener(this,
						"deleteProject", this));
	}

	/**
	 * Page 1 replaces the adapter's list and later pages append to it. Pull-up is disabled once
	 * the adapter holds dataSize items: with dataSize 23, the list has 20 after page 2 and stays
	 * PULL_FROM_END, then reaches 23 after page 3 and is DISABLED.
	 */
	private void setListViewData(List<ProjectBean> list) {
		if (pageNum == 1) {
			mAdapter.resetList(list);
		} else {
			mAdapter.addMore(list);
		}
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getCount() >= dataSize) {
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}

	@Override
	public void onResError(String key, VolleyError error) {
		super.onResError(key, error);
		if (key.equals("myProject")) {
			// A failed first page is left to the base handler; later pages roll back pageNum and
			// end the refresh animation.
			if (pageNum > 1) {
				pageNum--;
				mListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		// On failure, a first-page load shows a full-screen message, and code -10001 selects the
		// network-failure text instead of the generic one.
		if (response.getResult() == 0) {
			if (key.equals("myProject")) {
				if (pageNum == 1) {
					if (response.getCode() == -10001) {
						showHideLoadingView(R.string.loading_fail_net);
					} else {
						showHideLoadingView(R.string.loading_data_fail);
					}
				} else {
					pageNum--;
					mListView.onRefreshComplete();
				}
			} else if (key.equals("deleteProject")) {
				dismissProgressDialog();
			}
			// Every failed key also shows the server's message.
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {
			if (key.equals("myProject")) {
				GetMyProjectRes res = (GetMyProjectRes) response;
				List<ProjectBean> list = res.getMyProjectList();
				// dataSize is refreshed on every successful page, so setListViewData compares
				// against the latest total.
				dataSize = res.getDataSize();

				if (pageNum == 1) {
					if (list.size() > 0) {
						showHideLoadingView(0);
						setListViewData(list);
					} else {
						showHideLoadingView(R.string.loading_no_data);
					}
				} else {
					mListView.onRefreshComplete();

					if (list.size() > 0) {
						setListViewData(list);
					} else {
						// An empty later page rolls pageNum back so that the next pull asks for
						// the same page again.
						pageNum--;
						Toast.makeText(this, "加载更多失败！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (key.equals("deleteProject")) {
				dismissProgressDialog();
				Toast.makeText(this, "删除案例成功！", Toast.LENGTH_SHORT).show();
				// The item removed is the one stored in mCurBean by onDelete.
				updateList();
			}
		}
	}

	private void updateList() {
		mAdapter.deleteItem(mCurBean);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDelete(ProjectBean projectBean) {
		mCurBean = projectBean;
		showDeleteDialog(projectBean);
	}
}
