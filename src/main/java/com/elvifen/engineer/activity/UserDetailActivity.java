/*
 * Fetches a user's profile and deal records ten at a time, one request per page, with pageNum as
 * the paging state shared by every method. The first page fills the header and replaces the list.
 * Later pages, started by pulling up from the end, are appended. Pull-up is on only while fewer
 * records are loaded than the server's total, and a failed later page steps pageNum back so the
 * next pull asks for the same page.
 */
package com.elvifen.engineer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.UserRecordAdapter;
import com.elvifen.engineer.bean.DealRecordBean;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.UserDetailParser;
import com.elvifen.engineer.response.GetUserDetailRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A customer's public profile (IntentUtil.gotoUserDetailActivity hands over "userId"): head picture,
 * nickname, rating counts, deal count, and the deal records page by page.
 */
public class UserDetailActivity extends BaseActivity implements ResCallbackListener {

	private static final String METHOD = "seeUserDetail";

	private String userId;
	/**
	 * The page being requested. 1 means the first load, which also fills the header. It is raised
	 * before each more-load and lowered again if that load fails.
	 */
	private int pageNum = 1;
	private ImageView mImgHead;
	private TextView mTxtNick, mTxtGood, mTxtGeneral, mTxtBad, mTxtTradeNum;
	private PullToRefreshListView mTradeListView;
	private UserRecordAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra("userId");
		initView();
		getUserDetail();
	}

	private void initView() {
		View v = LayoutInflater.from(this).inflate(R.layout.user_detail_layout, null);
		setActivityContent(v);
		mImgHead = (ImageView) v.findViewById(R.id.user_head_pic);
		mTxtNick = (TextView) v.findViewById(R.id.user_nick);
		mTxtGood = (TextView) v.findViewById(R.id.user_good_comment_num);
		mTxtGeneral = (TextView) v.findViewById(R.id.user_general_comment_num);
		mTxtBad = (TextView) v.findViewById(R.id.user_bad_comment_num);
		mTxtTradeNum = (TextView) v.findViewById(R.id.user_trade_num);
		mTradeListView = (PullToRefreshListView) v.findViewById(R.id.user_trade_listview);

		mTxtTitle.setText("用户详情");
		mBackView.setVisibility(View.VISIBLE);
		mAdapter = new UserRecordAdapter(this, new ArrayList<DealRecordBean>());
		mTradeListView.setAdapter(mAdapter);
		// Paging starts off and is turned on only after an answer shows more records than are
		// loaded.
		mTradeListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mTradeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Pull-down is never enabled, since the mode is only ever DISABLED or PULL_FROM_END,
			// so this stays empty.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number is raised before the request because getUserDetail reads it.
				pageNum++;
				getUserDetail();
			}
		});
	}

	private void getUserDetail() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("pageSize", "10");
		params.put("pageNum", String.valueOf(pageNum));
		RequestParamsUtils.setRequestParams(this, params, METHOD, true,
				new UserDetailParser(this), this, new ResErrorListener(this, METHOD, this));
	}

	private void setHeadData(GetUserDetailRes res) {
		// The default picture is set first and stays in place when the head image is empty.
		mImgHead.setImageResource(R.drawable.engineer_default_logo);
		if (!TextUtils.isEmpty(res.getHeadImage())) {
			EImageLoader.getImageLoader(this).displayImage(res.getHeadImage(), mImgHead);
		}
		mTxtNick.setText(res.getNickname());
		// Prefixing "" turns the int counts into text. Passing an int straight to setText would be
		// read as a string resource id.
		mTxtGood.setText("" + res.getPraise());
		mTxtGeneral.setText("" + res.getGeneral());
		mTxtBad.setText("" + res.getPoor());
		mTxtTradeNum.setText("" + res.getDealNum());
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		if (response.getResult() == 0) {
			// A failed first page shows an error instead of content. A failed later page only
			// undoes the page increment and ends the pull animation.
			if (pageNum == 1) {
				showHideLoadingView(response.getCode() == -10001 ? R.string.loading_fail_net
						: R.string.loading_data_fail);
			} else {
				pageNum--;
				mTradeListView.onRefreshComplete();
			}
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
			return;
		}
		GetUserDetailRes res = (GetUserDetailRes) response;
		if (pageNum == 1) {
			showHideLoadingView(0);
			setHeadData(res);
			mAdapter.resetList(res.getDealList());
		} else {
			mTradeListView.onRefreshComplete();
			mAdapter.addMore(res.getDealList());
		}
		mAdapter.notifyDataSetChanged();
		// Example: with getDataSize 25, after pages 1 and 2 the count is 20, which is less than
		// 25, so pull-up stays on. Page 3 brings the count to 25 and paging turns off.
		mTradeListView.setMode(mAdapter.getCount() >= res.getDataSize()
				? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_END);
	}

	@Override
	public void onResError(String key, VolleyError error) {
		// After the shared error handling, a failed more-load gives back its page number so
		// pulling again retries the same page. A failed first load leaves pageNum at 1.
		super.onResError(key, error);
		if (pageNum > 1) {
			pageNum--;
			mTradeListView.onRefreshComplete();
		}
	}
}
