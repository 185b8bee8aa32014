/*
 * Lists, twenty per page, the users returned by "vermicelliList" for the project id passed in the
 * intent; tapping one opens that user's engineer page. Pulling up advances pageNum and requests
 * the next page. A failure, a network error or an empty later page steps pageNum back, so the next
 * pull retries it. The server's total count decides whether pulling stays on.
 */
package com.elvifen.engineer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.FansAdapter;
import com.elvifen.engineer.bean.FansBean;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.FansListParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetFansListResponse;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansListActivity extends BaseActivity implements OnItemClickListener, ResCallbackListener {

	private FansAdapter mAdapter;
	private String projectId;
	/**
	 * The initial 10 is never used for a decision, because each successful reply overwrites
	 * dataSize before setListViewData reads it.
	 */
	private int dataSize = 10;// 服务端返回的结果个数
	private int pageNum = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		projectId = getIntent().getStringExtra("projectId");
		initView();
	}
	
	private void initView() {
		mTxtTitle.setText("赞过的");
		mBackView.setVisibility(View.VISIBLE);
		
		mAdapter = new FansAdapter(this, new ArrayList<FansBean>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener (new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 不支持下拉刷新
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request, and the failure paths below undo it.
				pageNum++;
				getFansList();
			}
		});
		
		// The first load runs with pageNum 1, so its reply takes the first-page branches in
		// onResCallback.
		getFansList();
	}
	
	private void getFansList() {
		if (TextUtils.isEmpty(projectId)) {
			Toast.makeText(this, "请求参数错误！", Toast.LENGTH_SHORT).show();
			return;
		}
		ParserBase parser = new FansListParser(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("projectId", projectId);
		// The page size here is 20, while the total compared in setListViewData comes from the
		// server.
		params.put("pageSize", "20");
		params.put("pageNum", String.valueOf(pageNum));
		
		RequestParamsUtils.setRequestParams(this, params, "vermicelliList",
				true, parser, this,
				new ResErrorListener(this, "vermicelliList", this));
	}
	
	private void setListViewData(List<FansBean> list) {
		if (pageNum == 1) {
			mAdapter.resetList(list);
		} else {
			mAdapter.addMore(list);
		}
		mAdapter.notifyDataSetChanged();
		// With a total of 45, pages of 20 give 20 and 40 rows with pulling on, then 45, which
		// disables it.
		if (mAdapter.getCount() >= dataSize) {
			mListView.setMode(Mode.DISABLED);
		} else {
			mListView.setMode(Mode.PULL_FROM_END);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Asking the clicked list's own adapter keeps the position aligned with any header rows
		// the list view adds.
		FansBean bean = (FansBean) parent.getAdapter().getItem(position);
		IntentUtil.gotoEngineerInfoActivity(this, bean.getEngineerId());
	}

	@Override
	public void onResCallback(String tag, ResponseBase response) {
		// A result of 0 is the failure case. Page 1 shows a loading message chosen by code -10001,
		// and later pages roll back pageNum.
		if (response.getResult() == 0) {
			if (tag.equals("vermicelliList")) {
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
			}
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {
			if (tag.equals("vermicelliList")) {
				GetFansListResponse res = (GetFansListResponse)response;
				List<FansBean> list = res.getVermicelliList();
				// The total is stored before setListViewData compares the adapter count against
				// it.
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
					// An empty later page rolls pageNum back and only toasts, leaving the loaded
					// rows and the pull mode untouched.
					if (list.size() > 0) {
						setListViewData(list);
					} else {
						pageNum--;
						Toast.makeText(this, "加载更多失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onResError(String tag, VolleyError error) {
		super.onResError(tag, error);
		if (tag.equals("vermicelliList")) {
			// A network error on a later page undoes the increment from the pull, while a
			// first-page error is left to the base class.
			if (pageNum > 1) {
				pageNum--;
				mListView.onRefreshComplete();
			}
		}
	}

}
